#!/usr/bin/env python3
# Stand-in for the portal's servers, which this machine cannot reach: the news portal (Content.mvc
# article lists, details, by-URL and keyword search), the Facebook graph counts, the gallery API,
# the weather feeds, the TV guide API, the advert pages and scripts, the article stylesheets, the
# static pages, the images, the Gemius hit and the SPNS push API. Every name the app uses is mapped
# to 127.0.0.1 by stubs/hosts; this one server answers all of them by path and query.
#
#   python3 stubs/server/server.py      (root: HTTP on 127.0.0.1:80, HTTPS on 127.0.0.1:443)
#
# Replies follow the data files in data/ and the request; nothing is canned. The HTTPS side
# (https://spns-api.example/api/, and the ping at https://push-ping.vendor.example/api/ping/) gets a
# certificate for spns-api.example and the push vendor's hosts made at each start in
# /tmp/hir24-stub-server/, and that certificate is put into /tmp/hir24-stub-server/truststore.jks
# (password changeit) before the ports open, for the app's JVM:
#   -Djavax.net.ssl.trustStore=/tmp/hir24-stub-server/truststore.jks -Djavax.net.ssl.trustStorePassword=changeit
#
# Debug paths, on any host and both ports (JSON):
#   GET /_stub/health          the server is up
#   GET /_stub/gemius          the last Gemius hits (also GET http://stub.local/_hits); DELETE clears
#   GET /_stub/registrations   the SPNS registrations, deletions, pings and API calls; DELETE clears
#   GET /_stub/requests        the last requests of any kind
#   POST /_stub/publish?column_id=/Root/Sites/24/Mobil/Belfold   publishes the column's next article
#                              (at start the newest two of each section are not yet published)
#   POST /_stub/reset-news     back to the start: the newest two of each section unpublished
# Python 3 standard library only.

import base64
import datetime
import html
import json
import math
import os
import random
import re
import shutil
import signal
import socket
import ssl
import struct
import subprocess
import sys
import threading
import time
import zlib
from collections import OrderedDict, deque
from functools import lru_cache
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import unquote_to_bytes
from xml.sax.saxutils import escape as xml_escape

HERE = os.path.dirname(os.path.abspath(__file__))
DATA = os.path.join(HERE, "data")
STATIC = os.path.join(DATA, "static")
REPO_ROOT = os.path.normpath(os.path.join(HERE, "..", ".."))

BIND = os.environ.get("HIR24_STUB_BIND", "127.0.0.1")
HTTP_PORT = int(os.environ.get("HIR24_STUB_HTTP_PORT", "80"))
HTTPS_PORT = int(os.environ.get("HIR24_STUB_HTTPS_PORT", "443"))
RUN_DIR = os.environ.get("HIR24_STUB_RUN_DIR", "/tmp/hir24-stub-server")
SPNS_PROPERTIES = os.environ.get("HIR24_SPNS_PROPERTIES",
                                 os.path.join(REPO_ROOT, "src", "main", "assets", "spns.properties"))
SPNS_HOST = "spns-api.example"
TRUSTSTORE_PASSWORD = "changeit"

START = time.time()
# Article and gallery dates are "age_minutes" before this moment.
ANCHOR_MS = int(START // 60) * 60 * 1000


def log(msg):
    sys.stderr.write("[stub %s] %s\n" % (time.strftime("%H:%M:%S"), msg))
    sys.stderr.flush()


def load_json(name):
    with open(os.path.join(DATA, name), encoding="utf-8") as f:
        return json.load(f)


# ------------------------------------------------------------------------------------------------
# Time in Budapest (the portal's feeds are in local time)

try:
    from zoneinfo import ZoneInfo
    BUDAPEST = ZoneInfo("Europe/Budapest")
except Exception:  # no tz database: CET/CEST by the EU rule
    BUDAPEST = None


def _last_sunday(year, month):
    d = datetime.date(year, month, 31)
    return d - datetime.timedelta(days=(d.weekday() + 1) % 7)


def bp_now():
    if BUDAPEST is not None:
        return datetime.datetime.now(BUDAPEST).replace(tzinfo=None)
    utc = datetime.datetime.utcnow()
    start = datetime.datetime.combine(_last_sunday(utc.year, 3), datetime.time(1))
    end = datetime.datetime.combine(_last_sunday(utc.year, 10), datetime.time(1))
    return utc + datetime.timedelta(hours=2 if start <= utc < end else 1)


def bp_from_ms(ms):
    if BUDAPEST is not None:
        return datetime.datetime.fromtimestamp(ms / 1000.0, BUDAPEST).replace(tzinfo=None)
    return datetime.datetime.utcfromtimestamp(ms / 1000.0) + (bp_now() - datetime.datetime.utcnow())


def strip_tags(s):
    return html.unescape(re.sub(r"<[^>]*>", " ", html.unescape(s or ""))).strip()


# ------------------------------------------------------------------------------------------------
# News portal (Content.mvc)

class News:
    def __init__(self, data):
        self.page_size = int(data.get("page_size", 10))
        self.site_id = data["site"]["column_id"]
        self.focus_id = data["focus"]["column_id"]
        self.paragraphs = data.get("paragraphs", {})
        self.sections = data["sections"]
        self.articles = OrderedDict((a["id"], a) for a in data["articles"])
        by_key = {}
        for a in data["articles"]:
            by_key.setdefault(a["section"], []).append(a)
        # column id (normalised) -> (column id as sent, articles newest first)
        self.columns = {}
        self.section_of = {}
        for s in self.sections:
            lst = sorted(by_key.get(s["key"], []), key=lambda a: a["age_minutes"])
            self.columns[self.norm_column(s["column_id"])] = (s["column_id"], lst)
            self.section_of[s["key"]] = s
        self.site_list = sorted(data["articles"], key=lambda a: a["age_minutes"])
        self.focus_list = [self.articles[i] for i in data["focus"]["ids"] if i in self.articles]
        self.columns[self.norm_column(self.site_id)] = (self.site_id, self.site_list)
        self.columns[self.norm_column(self.focus_id)] = (self.focus_id, self.focus_list)
        self.by_fb = {a["facebook_id"].rstrip("/").lower(): a for a in data["articles"]}
        self.by_path = {self.url_path(a["url"]): a for a in data["articles"]}
        self.lock = threading.Lock()
        self.reset()

    def reset(self):
        """The portal as at the start: the newest two articles of each section not yet published."""
        with self.lock:
            self.unpublished = set(a["id"] for s in self.sections
                                   for a in self.columns[self.norm_column(s["column_id"])][1][:2])
        return 200, {"unpublished": sorted(self.unpublished)}

    def publish(self, cid):
        """Publishes the oldest unpublished article of a section's column."""
        col = self.columns.get(self.norm_column(cid))
        with self.lock:
            left = [a for a in (col[1] if col else []) if a["id"] in self.unpublished]
            if not left:
                return 404, {"error": "nothing to publish in this column", "column_id": cid}
            self.unpublished.discard(left[-1]["id"])
        return 200, {"published": left[-1]["id"], "column_id": col[0]}

    def shown(self, a):
        return a if a is not None and a["id"] not in self.unpublished else None

    @staticmethod
    def norm_column(cid):
        return (cid or "").strip().rstrip("/").lower()

    def column(self, cid):
        """(column id, articles newest first) or None. No id means the site; "100" the focus."""
        n = self.norm_column(cid)
        if n in ("", "null", "/root/sites/hir24"):
            n = self.norm_column(self.site_id)
        elif n == "100":
            n = self.norm_column(self.focus_id)
        col = self.columns.get(n)
        return col and (col[0], [a for a in col[1] if self.shown(a)])

    @staticmethod
    def url_path(url):
        u = (url or "").strip()
        u = re.sub(r"^[a-z][a-z0-9+.-]*://[^/]*", "", u, flags=re.I)
        u = u.split("#", 1)[0].split("?", 1)[0]
        return u.rstrip("/").lower()

    def date_ms(self, a):
        return ANCHOR_MS - int(a["age_minutes"]) * 60000

    def item(self, a):
        o = OrderedDict()
        for k in ("id", "title", "type", "text", "lead", "facebook_id", "url", "videonumber",
                  "content_type", "slideshow_id", "comment_count", "like_count"):
            o[k] = a[k]
        o["date"] = self.date_ms(a)
        o["picture"] = a.get("picture") or {"ArticleImage": "", "ColumnImage": "", "FocusImage": "",
                                            "MobileImage": ""}
        o["column_id"] = self.section_of[a["section"]]["column_id"]
        return o

    def listing(self, cid, items):
        return {"id": cid, "contents": [self.item(a) for a in items]}

    def first_page(self, cid):
        col = self.column(cid)
        if col is None:
            return 404, {"id": cid, "contents": [], "error": "unknown column"}
        return 200, self.listing(col[0], col[1][:self.page_size])

    def focus(self, top):
        try:
            n = max(0, int(top))
        except (TypeError, ValueError):
            n = 100
        return 200, self.listing(self.focus_id, self.column(self.focus_id)[1][:n])

    def _position(self, cid, content_id):
        col = self.column(cid)
        if col is None:
            return None, None, "unknown column"
        ids = [a["id"] for a in col[1]]
        cid_s = (content_id or "").strip()
        if cid_s not in ids:
            return col, None, "unknown content_id"
        return col, ids.index(cid_s), None

    def newer(self, cid, content_id):
        col, pos, err = self._position(cid, content_id)
        if err:
            return 404, {"id": col[0] if col else cid, "contents": [], "error": err}
        # everything above the given article, newest first (at most a few pages)
        return 200, self.listing(col[0], col[1][:pos][:self.page_size * 5])

    def older(self, cid, content_id):
        col, pos, err = self._position(cid, content_id)
        if err:
            return 404, {"id": col[0] if col else cid, "contents": [], "error": err}
        return 200, self.listing(col[0], col[1][pos + 1:pos + 1 + self.page_size])

    def article_html(self, a):
        rnd = random.Random("html-" + a["id"])
        pool = list(self.paragraphs.get(a["section"], []))
        rnd.shuffle(pool)
        lead = strip_tags(re.sub(r"&lt;iframe.*?&lt;/iframe&gt;", "", a["lead"]))
        parts = ['<p class="lead"><strong>%s</strong></p>' % html.escape(lead)]
        pic = (a.get("picture") or {}).get("ArticleImage")
        if pic:
            parts.append('<figure><img src="%s" alt=""/><figcaption>%s</figcaption></figure>'
                         % (html.escape(pic), html.escape(a["title"])))
        body = [p for p in pool if p != lead][:4]
        for i, p in enumerate(body):
            parts.append("<p>%s</p>" % html.escape(p))
            if i == 0 and a["videonumber"]:
                parts.append('<div class="video-container"><iframe width="640" height="360" '
                             'src="http://video.example/embed/%d" frameborder="0" allowfullscreen>'
                             '</iframe></div>' % a["videonumber"])
        if a["slideshow_id"]:
            parts.append('<p class="gallery-note">Képgaléria a cikk alatt.</p>')
        return "".join(parts)

    def related(self, a):
        lst = self.column(self.section_of[a["section"]]["column_id"])[1]
        i = lst.index(a)
        out = []
        for j in (i - 1, i + 1, i + 2, i - 2):
            if 0 <= j < len(lst) and len(out) < 3:
                r = lst[j]
                out.append(OrderedDict([("title", r["title"]), ("url", r["url"]), ("date", self.date_ms(r)),
                                        ("id", r["id"])]))
        return out

    def details(self, content_id):
        a = self.shown(self.articles.get((content_id or "").strip()))
        if a is None:
            return 404, {"error": "unknown content_id", "content_id": content_id}
        o = OrderedDict()
        o["id"] = a["id"]
        o["column_id"] = self.section_of[a["section"]]["column_id"]
        o["title"] = a["title"]
        o["url"] = a["url"]
        o["date"] = self.date_ms(a)
        o["slideshow_id"] = a["slideshow_id"]
        o["videonumber"] = a["videonumber"]
        o["comment_count"] = a["comment_count"]
        o["like_count"] = a["like_count"]
        o["article_html"] = self.article_html(a)
        o["related_articles"] = self.related(a)
        return 200, o

    def find_by_url(self, url):
        p = self.url_path(url)
        if not p:
            return None
        a = self.by_path.get(p)
        if a is None:
            m = re.match(r"^/([a-z0-9-]+)/(\d+)(/.*)?$", p)
            if m:
                b = self.articles.get(m.group(2))
                if b is not None and b["section"] == m.group(1):
                    a = b
        if a is None:
            a = self.by_fb.get((url or "").strip().rstrip("/").lower())
        return self.shown(a)

    def by_url(self, url):
        a = self.find_by_url(url)
        return 200, self.listing(self.site_id, [a] if a else [])

    def search(self, keyword):
        kw = (keyword or "").strip().casefold()
        found = []
        if kw:
            for a in self.column(self.site_id)[1]:
                hay = " ".join((a["title"], strip_tags(a["lead"]), strip_tags(a["text"]))).casefold()
                if kw in hay:
                    found.append(a)
        return 200, self.listing(self.site_id, found[:50])

    def facebook(self, fb_id):
        if fb_id is None or not fb_id.strip():
            return 400, {"error": {"message": "(#100) Missing 'id' parameter", "type": "OAuthException",
                                   "code": 100}}
        o = OrderedDict([("id", fb_id)])
        a = self.shown(self.by_fb.get(fb_id.strip().rstrip("/").lower())) or self.find_by_url(fb_id)
        if a is not None:
            o["shares"] = a["fb_shares"]
            o["comments"] = a["fb_comments"]
        return 200, o


# ------------------------------------------------------------------------------------------------
# Galleries (XML)

def x(tag, value):
    return "<%s>%s</%s>" % (tag, xml_escape("" if value is None else str(value)), tag)


XML_HEAD = '<?xml version="1.0" encoding="UTF-8"?>\n'


class Galleries:
    IMG = "http://media.example/img/galeria/%d/%s.jpg"

    def __init__(self, data, news):
        self.list = sorted(data["galleries"], key=lambda g: g["age_minutes"])
        self.by_id = {g["id"]: g for g in self.list}
        self.news = news

    @staticmethod
    def stamp(age_minutes):
        return bp_from_ms(ANCHOR_MS - int(age_minutes) * 60000).strftime("%Y-%m-%d %H:%M:%S")

    def folder_xml(self, g):
        first = g["images"][0]["id"] if g["images"] else 0
        idx = "%d_index" % first
        parts = [x("id", g["id"]), x("userid", 100 + g["id"] % 7), x("oldgalleryid", 0), x("uploadinfo", ""),
                 x("categoryid", g["categoryid"]), x("quality", 1), x("name", g["name"]),
                 x("description", g["description"]), x("statcode", "galeria_%d" % g["id"]),
                 x("globalcaption", ""), x("numberofviews", g["numberofviews"]),
                 x("timestamp", self.stamp(g["age_minutes"])), x("indexphotoid", first),
                 x("url", "http://gallery.portal.example/galeria/%d/" % g["id"]), x("disabled", 0),
                 x("newsid", g["newsid"]), x("sponsored", 0),
                 x("lastupdate", self.stamp(max(0, g["age_minutes"] - 30))), x("imageid", first),
                 x("indexphoto_thumbnail_url", self.IMG % (g["id"], idx + "_thumb")),
                 x("indexphoto_extra_01_url", self.IMG % (g["id"], idx + "_small")),
                 x("indexphoto_extra_02_url", self.IMG % (g["id"], idx + "_normal")),
                 x("indexphoto_large_url", self.IMG % (g["id"], idx + "_large"))]
        return "<gallery>" + "".join(parts) + "</gallery>"

    def folder_list(self, limit, page):
        try:
            limit = max(1, min(100, int(limit)))
        except (TypeError, ValueError):
            limit = 10
        try:
            page = max(1, int(page))
        except (TypeError, ValueError):
            page = 1
        chunk = self.list[(page - 1) * limit: page * limit]
        pages = (len(self.list) + limit - 1) // limit
        body = "".join(self.folder_xml(g) for g in chunk)
        return 200, XML_HEAD + '<galleries page="%d" limit="%d" total="%d" pages="%d">%s</galleries>\n' % (
            page, limit, len(self.list), pages, body)

    def gallery(self, gid):
        try:
            g = self.by_id.get(int(gid))
        except (TypeError, ValueError):
            g = None
        if g is None:
            return 404, XML_HEAD + "<error>%s</error>\n" % xml_escape("unknown gallery: %s" % gid)
        art = self.news.articles.get(str(g["newsid"])) if g["newsid"] else None
        imgs = []
        for im in g["images"]:
            b = str(im["id"])
            imgs.append("<image>" + "".join([
                x("id", im["id"]), x("galleryid", g["id"]), x("name", im["name"]), x("caption", im["caption"]),
                x("szerzo", im["szerzo"]), x("numberofviews", im["numberofviews"]), x("disabled", 0),
                x("weight", im["weight"]),
                x("url", "http://gallery.portal.example/galeria/%d/%d/" % (g["id"], im["id"])),
                x("cikk_title", art["title"] if art else ""), x("cikk_url", art["url"] if art else ""),
                x("thumbnail_url", self.IMG % (g["id"], b + "_thumb")),
                x("extra_01_url", self.IMG % (g["id"], b + "_small")),
                x("extra_02_url", self.IMG % (g["id"], b + "_normal")),
                x("large_url", self.IMG % (g["id"], b + "_large"))]) + "</image>")
        head = "".join([x("id", g["id"]), x("name", g["name"]), x("description", g["description"]),
                        x("timestamp", self.stamp(g["age_minutes"])), x("numberofviews", g["numberofviews"])])
        return 200, XML_HEAD + "<gallery>%s<images>%s</images></gallery>\n" % (head, "".join(imgs))


# ------------------------------------------------------------------------------------------------
# Weather (XML, RSS-like)

class Weather:
    def __init__(self, data):
        self.days = int(data.get("days", 6))
        self.cities = data["cities"]
        self.monthly = data["monthly_mean"]
        self.spread = float(data.get("daily_spread", 8))
        self.desc = data["descriptions"]
        self.icons = data["icons"]

    def mean(self, d):
        # the monthly means belong to the middle of each month; interpolate between them
        m = d.month - 1
        frac = (d.day - 15) / 30.0
        other = (m + (1 if frac >= 0 else -1)) % 12
        return self.monthly[m] + (self.monthly[other] - self.monthly[m]) * abs(frac)

    @lru_cache(maxsize=512)
    def day(self, city, d):
        c = next(c for c in self.cities if c["name"] == city)
        region = random.Random("region-%s" % d.isoformat())
        local = random.Random("city-%s-%s" % (city, d.isoformat()))
        base = self.mean(d) + c["offset"] + region.gauss(0, 3.0) + local.gauss(0, 1.0)
        spread = self.spread + region.uniform(-2, 2)
        morning = int(round(base - spread / 2))
        afternoon = int(round(base + spread / 2 + local.uniform(-1, 1)))
        wet = region.random() * 0.75 + local.random() * 0.25 > 0.6
        if wet:
            pool = self.desc["cold"] if afternoon <= 2 else \
                self.desc["wet_warm"] if afternoon >= 15 else self.desc["wet_cool"]
        else:
            pool = self.desc["dry"]
        w = pool[int(local.random() * len(pool))]
        return morning, afternoon, w

    def icon(self, w):
        slug = re.sub(r"[^a-z0-9]+", "_", w.lower().translate(str.maketrans("áéíóöőúüű", "aeiooouuu")))
        return self.icons % slug.strip("_")

    def forecast(self):
        today = bp_now().date()
        items = []
        for c in self.cities:
            for k in range(self.days):
                d = today + datetime.timedelta(days=k)
                mo, af, w = self.day(c["name"], d)
                items.append("<item>" + "".join([
                    x("title", c["name"]), x("date", d.strftime("%Y.%m.%d")), x("weather", w),
                    x("weathericon", self.icon(w)), x("temperature-morning", mo),
                    x("temperature-afternoon", af)]) + "</item>")
        return 200, XML_HEAD + ('<rss version="2.0"><channel><title>Időjárás-előrejelzés</title>'
                                '<link>http://adat.idokep.hu/</link><description>Városi előrejelzés</description>'
                                '<pubDate>%s</pubDate>%s</channel></rss>\n') % (
            bp_now().strftime("%Y.%m.%d %H:%M"), "".join(items))

    def current(self):
        now = bp_now()
        today = now.date()
        h = now.hour + now.minute / 60.0
        items = []
        for c in self.cities:
            mo, af, w = self.day(c["name"], today)
            if h < 6:  # the night: from yesterday's afternoon down to this morning
                _, y_af, _ = self.day(c["name"], today - datetime.timedelta(days=1))
                f = (h + 9) / 15.0
                t = y_af + (mo - y_af) * (1 - math.cos(math.pi * f)) / 2
            elif h <= 15:
                f = (h - 6) / 9.0
                t = mo + (af - mo) * (1 - math.cos(math.pi * f)) / 2
            else:
                mo2, _, _ = self.day(c["name"], today + datetime.timedelta(days=1))
                f = (h - 15) / 15.0
                t = af + (mo2 - af) * (1 - math.cos(math.pi * f)) / 2
            items.append("<item>" + "".join([
                x("title", c["name"]), x("date", today.strftime("%Y.%m.%d")), x("weather", w),
                x("weathericon", self.icon(w)), x("temperature", "%.1f" % t)]) + "</item>")
        return 200, XML_HEAD + ('<rss version="2.0"><channel><title>Aktuális időjárás</title>'
                                '<pubDate>%s</pubDate>%s</channel></rss>\n') % (
            now.strftime("%Y.%m.%d %H:%M"), "".join(items))


# ------------------------------------------------------------------------------------------------
# TV guide (XML)

class TV:
    FIRST_DAY = 730000  # program id = ((date ordinal - FIRST_DAY) * 100 + channel) * 100 + slot
    COUNTRIES = ["amerikai", "magyar", "francia", "angol", "német", "olasz", "kanadai", "spanyol"]

    def __init__(self, data):
        self.channels = data["channels"]
        self.by_id = {c["id"]: c for c in self.channels}
        self.default_ids = data["default_channels"]
        self.categories = data["categories"]
        self.kinds = data["kinds"]

    @staticmethod
    def logo(cid):
        return "http://media.example/img/tv/logo/%d.png" % cid

    @lru_cache(maxsize=1024)
    def schedule(self, cid, ordinal):
        """The programs of one channel for one day, 00:00-24:00, as tuples of dicts (cached)."""
        ch = self.by_id[cid]
        d = datetime.date.fromordinal(ordinal)
        rnd = random.Random("tv-%d-%s" % (cid, d.isoformat()))
        kinds = list(ch["profile"].keys())
        weights = [ch["profile"][k] for k in kinds]
        progs = []
        t = 0
        slot = 0
        prev = None
        while t < 1440 and slot < 99:
            kind = rnd.choices(kinds, weights)[0]
            if kind == prev and len(kinds) > 1:  # no two of a kind in a row, if it can be helped
                kind = rnd.choices(kinds, weights)[0]
            k = self.kinds[kind]
            length = rnd.choice(k["lengths"])
            if t + length > 1440:
                # the day ends at midnight: something that fits, or the closing filler
                fits = [(kd, ln) for kd in kinds for ln in self.kinds[kd]["lengths"] if ln <= 1440 - t]
                if fits:
                    kind, length = rnd.choice(fits)
                    k = self.kinds[kind]
                else:
                    kind, k, length = "filler", self.kinds["filler"], 1440 - t
            prev = kind
            titles = k["titles"]
            for hour, pool in sorted(k.get("titles_by_hour", {}).items(), key=lambda kv: int(kv[0])):
                if int(hour) * 60 <= t:
                    titles = pool
            title = rnd.choice(titles)
            p = {"id": ((ordinal - self.FIRST_DAY) * 100 + cid) * 100 + slot, "channel": cid, "slot": slot,
                 "date": d, "start": t, "length": length, "kind": kind, "title": title,
                 "description": rnd.choice(k["descriptions"]), "season": "0", "episode": "0",
                 "movie": bool(k.get("movie"))}
            if k.get("movie"):
                sub = rnd.choice(k["subgenres"])
                year = rnd.randint(1962, 2021)
                p["genre"] = sub
                p["p_desc"] = "%s %s, %d" % (rnd.choice(self.COUNTRIES), sub, year)
            else:
                p["genre"] = k["genre"]
                p["p_desc"] = "%s, %d perc" % (k["genre"], length)
            if k.get("seasons"):
                h = sum(ord(ch_) for ch_ in title)
                p["season"] = str(1 + h % 7)
                p["episode"] = str(1 + (ordinal * 3 + slot + h) % 48)
                p["title"] = "%s (%s. rész)" % (title, p["episode"])
            progs.append(p)
            t += length
            slot += 1
        return tuple(progs)

    def program_by_id(self, pid):
        try:
            pid = int(pid)
        except (TypeError, ValueError):
            return None
        slot, cid, day = pid % 100, (pid // 100) % 100, pid // 10000 + self.FIRST_DAY
        if cid not in self.by_id or day <= self.FIRST_DAY:
            return None
        s = self.schedule(cid, day)
        return s[slot] if slot < len(s) else None

    def item(self, p):
        ch = self.by_id[p["channel"]]
        start = datetime.datetime.combine(p["date"], datetime.time()) + datetime.timedelta(minutes=p["start"])
        return "<item>" + "".join([
            x("id", p["id"]), x("channel_id", ch["id"]), x("channel_name", ch["name"]),
            x("channel_logo", self.logo(ch["id"])), x("show_date", start.strftime("%Y-%m-%d")),
            x("show_time", start.strftime("%H:%M")), x("title", p["title"]), x("genre", p["genre"]),
            x("description", p["description"]), x("p_desc", p["p_desc"]), x("length", "%d perc" % p["length"]),
            x("image", "http://media.example/img/tv/musor/%d.jpg" % p["id"])]) + "</item>"

    def channel_list(self):
        items = "".join("<item>%s</item>" % "".join([
            x("id", c["id"]), x("name", c["name"]), x("logo", self.logo(c["id"])),
            x("category_id", c["category_id"]), x("gemius", c["gemius"])]) for c in self.channels)
        return 200, XML_HEAD + "<channels>%s</channels>\n" % items

    def default_list(self):
        items = "".join("<item>%s</item>" % "".join([x("id", i), x("name", self.by_id[i]["name"])])
                        for i in self.default_ids if i in self.by_id)
        return 200, XML_HEAD + "<channels>%s</channels>\n" % items

    def channel_types(self):
        items = "".join("<item>%s%s</item>" % (x("id", c["id"]), x("name", c["name"])) for c in self.categories)
        return 200, XML_HEAD + "<types>%s</types>\n" % items

    @staticmethod
    def _abs(p):
        return datetime.datetime.combine(p["date"], datetime.time()) + datetime.timedelta(minutes=p["start"])

    def now_programs(self, params):
        now = bp_now().replace(second=0, microsecond=0)
        ref = now
        tm = params.get("time")
        if tm:
            m = re.match(r"^\s*(\d{1,2})[:.](\d{2})\s*$", tm)
            if not m or int(m.group(1)) > 23 or int(m.group(2)) > 59:
                return 400, XML_HEAD + "<error>%s</error>\n" % xml_escape("bad time: " + tm)
            ref = now.replace(hour=int(m.group(1)), minute=int(m.group(2)))
        ids = [c["id"] for c in self.channels]
        if params.get("channels"):
            ids = []
            for part in re.split(r"[|,;\s]+", params["channels"]):
                if part.strip().isdigit() and int(part) in self.by_id and int(part) not in ids:
                    ids.append(int(part))
        movies = (params.get("type") or "").strip().lower() in ("movie", "movies", "film")
        out = []
        day0 = ref.date().toordinal()
        for cid in ids:
            progs = list(self.schedule(cid, day0 - 1)) + list(self.schedule(cid, day0)) + \
                list(self.schedule(cid, day0 + 1))
            if movies:
                # films on air at the reference time or starting within the next 12 hours
                sel = [p for p in progs if p["movie"] and
                       self._abs(p) + datetime.timedelta(minutes=p["length"]) > ref and
                       self._abs(p) < ref + datetime.timedelta(hours=12)][:2]
            else:
                cur = [i for i, p in enumerate(progs)
                       if self._abs(p) <= ref < self._abs(p) + datetime.timedelta(minutes=p["length"])]
                sel = progs[cur[0]:cur[0] + 3] if cur else []
            out.extend(sel)
        return 200, XML_HEAD + "<programs>%s</programs>\n" % "".join(self.item(p) for p in out)

    def programs(self, channel, day):
        try:
            cid = int(channel)
        except (TypeError, ValueError):
            cid = None
        if cid not in self.by_id:
            return 404, XML_HEAD + "<error>%s</error>\n" % xml_escape("unknown channel: %s" % channel)
        try:
            off = int(day) if day not in (None, "") else 0
        except ValueError:
            off = None
        if off is None or abs(off) > 7:
            return 400, XML_HEAD + "<error>%s</error>\n" % xml_escape("bad day: %s" % day)
        d = bp_now().date() + datetime.timedelta(days=off)
        progs = self.schedule(cid, d.toordinal())
        return 200, XML_HEAD + "<programs>%s</programs>\n" % "".join(self.item(p) for p in progs)

    def program_info(self, pid):
        p = self.program_by_id(pid)
        if p is None:
            return 404, XML_HEAD + "<error>%s</error>\n" % xml_escape("unknown program: %s" % pid)
        return 200, XML_HEAD + "<program>%s</program>\n" % "".join([
            x("id", p["id"]), x("title", p["title"]), x("genre", p["genre"]), x("season", p["season"]),
            x("episode", p["episode"]), x("length", "%d perc" % p["length"])])


# ------------------------------------------------------------------------------------------------
# Images: a small PNG per URL, its colour from a hash of the path

def png(width, height, rgb):
    r, g, b = rgb
    dr, dg, db = (int(r * 0.7), int(g * 0.7), int(b * 0.7))
    border = bytes((dr, dg, db))
    fill = bytes((r, g, b))
    edge_row = b"\x00" + border * width
    mid_row = b"\x00" + border + fill * (width - 2) + border
    raw = edge_row + mid_row * (height - 2) + edge_row

    def chunk(kind, data):
        c = struct.pack(">I", len(data)) + kind + data
        return c + struct.pack(">I", zlib.crc32(kind + data) & 0xffffffff)

    return (b"\x89PNG\r\n\x1a\n" + chunk(b"IHDR", struct.pack(">IIBBBBB", width, height, 8, 2, 0, 0, 0)) +
            chunk(b"IDAT", zlib.compress(raw, 9)) + chunk(b"IEND", b""))


@lru_cache(maxsize=256)
def image_for(path):
    p = path.lower()
    if "thumb" in p or "/logo/" in p:
        size = (64, 48)
    elif "small" in p:
        size = (120, 90)
    elif "large" in p or "focus" in p:
        size = (480, 360)
    elif any(k in p for k in ("normal", "article", "mobile", "column", "index", "/musor/")):
        size = (240, 180)
    else:
        size = (64, 48)
    h = zlib.crc32(p.encode("utf-8"))
    hue = (h % 360) / 60.0
    c, xx = 170, int(170 * (1 - abs(hue % 2 - 1)))
    rgb = [(c, xx, 0), (xx, c, 0), (0, c, xx), (0, xx, c), (xx, 0, c), (c, 0, xx)][int(hue) % 6]
    rgb = tuple(v + 60 for v in rgb)
    return png(size[0], size[1], rgb)


GIF_1X1 = (b"GIF89a\x01\x00\x01\x00\x80\x00\x00\x00\x00\x00\xff\xff\xff!\xf9\x04\x01\x00\x00\x00\x00"
           b",\x00\x00\x00\x00\x01\x00\x01\x00\x00\x02\x02D\x01\x00;")


# ------------------------------------------------------------------------------------------------
# SPNS push API state

def read_properties(path):
    """java.util.Properties text format, enough for key=value / key: value / key value files."""
    props = {}
    with open(path, encoding="latin-1") as f:
        lines = f.read().splitlines()
    buf = ""
    for line in lines:
        s = line.lstrip()
        if not buf and (not s or s[0] in "#!"):
            continue
        if s.endswith("\\") and not s.endswith("\\\\"):
            buf += s[:-1]
            continue
        s = buf + s
        buf = ""
        m = re.match(r"((?:\\.|[^=:\s])*)\s*[=:\s]\s*(.*)$", s)
        key, val = (m.group(1), m.group(2)) if m else (s, "")

        def unesc(t):
            t = re.sub(r"\\u([0-9a-fA-F]{4})", lambda mm: chr(int(mm.group(1), 16)), t)
            return re.sub(r"\\(.)", lambda mm: {"t": "\t", "n": "\n", "r": "\r", "f": "\f"}.get(mm.group(1), mm.group(1)), t)

        props[unesc(key)] = unesc(val)
    return props


class Spns:
    def __init__(self):
        self.lock = threading.Lock()
        self.registrations = OrderedDict()
        self.deleted = deque(maxlen=200)
        self.pings = deque(maxlen=500)
        self.calls = deque(maxlen=500)
        self._props_mtime = None
        self.secret = None
        self.reload_secret()

    def reload_secret(self):
        env = os.environ.get("HIR24_SPNS_SECRET")
        if env:
            self.secret = env
            return
        try:
            mtime = os.stat(SPNS_PROPERTIES).st_mtime
        except OSError:
            if self.secret is not None or self._props_mtime != "missing":
                log("SPNS: %s not found: any Basic credentials with user 'secret' are accepted" % SPNS_PROPERTIES)
            self.secret, self._props_mtime = None, "missing"
            return
        if mtime != self._props_mtime:
            try:
                self.secret = read_properties(SPNS_PROPERTIES).get("spnsSecret") or None
                log("SPNS: secret read from %s" % SPNS_PROPERTIES)
            except OSError as e:
                log("SPNS: cannot read %s: %s" % (SPNS_PROPERTIES, e))
                self.secret = None
            self._props_mtime = mtime

    def check_auth(self, header):
        """(ok, reason). The app sends Basic base64("secret:" + spnsSecret), '=' padded (RFC 7617)."""
        self.reload_secret()
        if not header:
            return False, "missing Authorization"
        parts = header.strip().split(None, 1)
        if len(parts) != 2 or parts[0].lower() != "basic":
            return False, "not Basic"
        token = parts[1].strip()
        token += "=" * (-len(token) % 4)
        try:
            raw = base64.b64decode(token.encode("ascii")).decode("utf-8")
        except Exception:
            return False, "bad base64"
        user, sep, pw = raw.partition(":")
        if not sep or user != "secret":
            return False, "user is not 'secret'"
        if self.secret is None:
            return True, "no secret configured"
        if pw != self.secret:
            return False, "wrong secret"
        return True, "ok"

    @staticmethod
    def now_iso():
        return datetime.datetime.now(datetime.timezone.utc).isoformat(timespec="milliseconds")

    def record_call(self, method, path, status, auth):
        with self.lock:
            self.calls.append(OrderedDict([("time", self.now_iso()), ("method", method), ("path", path),
                                           ("status", status), ("auth", auth)]))

    def put(self, reg_id, body):
        with self.lock:
            old = self.registrations.get(reg_id)
            reg = OrderedDict(old) if old else OrderedDict([("id", reg_id), ("created", self.now_iso())])
            reg["tags"] = sorted(set(body.get("tags") or []))
            reg["quiettime"] = body.get("quiettime")
            reg["tz"] = body.get("tz")
            if "alias" in body:
                reg["alias"] = body.get("alias")
            extra = {k: v for k, v in body.items() if k not in ("tags", "quiettime", "tz", "alias")}
            if extra:
                reg["extra"] = extra
            else:
                reg.pop("extra", None)
            reg["updated"] = self.now_iso()
            reg["puts"] = (old or {}).get("puts", 0) + 1
            reg.setdefault("last_ping", None)
            self.registrations[reg_id] = reg
            return (200 if old else 201), reg

    def delete(self, reg_id):
        with self.lock:
            old = self.registrations.pop(reg_id, None)
            self.deleted.append(OrderedDict([("id", reg_id), ("time", self.now_iso()), ("existed", old is not None),
                                             ("tags", (old or {}).get("tags", []))]))

    def get(self, reg_id):
        with self.lock:
            r = self.registrations.get(reg_id)
            return OrderedDict(r) if r else None

    def set_tags(self, reg_id, tags):
        with self.lock:
            r = self.registrations.get(reg_id)
            if r is None:
                return None
            r["tags"] = sorted(set(tags))
            r["updated"] = self.now_iso()
            return OrderedDict(r)

    def ping(self, reg_id):
        with self.lock:
            r = self.registrations.get(reg_id)
            t = self.now_iso()
            if r is not None:
                r["last_ping"] = t
            self.pings.append(OrderedDict([("id", reg_id), ("time", t), ("known", r is not None)]))
            return OrderedDict(r) if r else None

    def snapshot(self):
        with self.lock:
            return OrderedDict([("secret_configured", self.secret is not None),
                                ("registrations", list(self.registrations.values())),
                                ("deleted", list(self.deleted)), ("pings", list(self.pings)),
                                ("calls", list(self.calls))])

    def reset(self):
        with self.lock:
            self.registrations.clear()
            self.deleted.clear()
            self.pings.clear()
            self.calls.clear()


# ------------------------------------------------------------------------------------------------
# State

NEWS = News(load_json("news.json"))
GALLERIES = Galleries(load_json("galleries.json"), NEWS)
WEATHER = Weather(load_json("weather.json"))
TVGUIDE = TV(load_json("tv.json"))
SPNS = Spns()
GEMIUS_HITS = deque(maxlen=300)
GEMIUS_LOCK = threading.Lock()
REQUESTS = deque(maxlen=500)
STATIC_CACHE = {}


def static_file(name):
    if name not in STATIC_CACHE:
        with open(os.path.join(STATIC, name), "rb") as f:
            STATIC_CACHE[name] = f.read()
    return STATIC_CACHE[name]


def parse_query(query):
    """Tolerant query split: raw '|', ':', '/' and non-ASCII pass; '+' is a space; bad escapes stay."""
    out = OrderedDict()
    if not query:
        return out
    for part in re.split(r"[&;]", query):
        if not part:
            continue
        k, _, v = part.partition("=")

        def dec(s):
            b = unquote_to_bytes(s.replace("+", " ").encode("latin-1", "replace"))
            return b.decode("utf-8", "replace")

        k = dec(k)
        if k not in out:
            out[k] = dec(v)
    return out


def page(title, body):
    return ("<!DOCTYPE html><html lang=\"hu\"><head><meta charset=\"utf-8\"><meta name=\"viewport\" "
            "content=\"width=device-width, initial-scale=1\"><title>%s</title><link rel=\"stylesheet\" "
            "href=\"http://www.news.example/Root/Skins/hir24/styles/mobilapp/temp.css\"/></head><body>%s</body></html>"
            % (html.escape(title), body))


# ------------------------------------------------------------------------------------------------
# HTTP

class Handler(BaseHTTPRequestHandler):
    protocol_version = "HTTP/1.1"
    server_version = "Hir24Stub/1.0"
    timeout = 60

    def setup(self):
        if isinstance(self.request, ssl.SSLSocket):
            self.request.settimeout(30)
            self.request.do_handshake()
        super().setup()

    def log_message(self, fmt, *args):  # the one-line log is written by reply()
        pass

    def log_error(self, fmt, *args):
        log("%s: %s" % (self.client_address[0], fmt % args))

    # -- plumbing --------------------------------------------------------------------------------

    def read_body(self):
        te = (self.headers.get("Transfer-Encoding") or "").lower()
        if "chunked" in te:
            data = b""
            while True:
                size = int(self.rfile.readline().split(b";")[0].strip() or b"0", 16)
                if size == 0:
                    while self.rfile.readline() not in (b"\r\n", b"\n", b""):
                        pass
                    return data
                data += self.rfile.read(size)
                self.rfile.readline()
        n = int(self.headers.get("Content-Length") or 0)
        return self.rfile.read(n) if n > 0 else b""

    def reply(self, status, body=b"", ctype="text/plain; charset=utf-8", headers=None):
        if isinstance(body, str):
            body = body.encode("utf-8")
        self.send_response(status)
        if status != 204:
            self.send_header("Content-Type", ctype)
            self.send_header("Content-Length", str(len(body)))
        for k, v in (headers or {}).items():
            self.send_header(k, v)
        self.end_headers()
        if self.command != "HEAD" and status != 204:
            self.wfile.write(body)
        port = self.server.server_address[1]
        log("%s %s%s%s -> %d" % (self.command, "https://" if port == HTTPS_PORT else "", self.host,
                                  self.path if len(self.path) < 160 else self.path[:157] + "...", status))
        REQUESTS.append(OrderedDict([("time", Spns.now_iso()), ("port", port), ("method", self.command),
                                     ("host", self.host), ("path", self.path), ("status", status)]))

    def json(self, status, obj, headers=None):
        self.reply(status, json.dumps(obj, ensure_ascii=False), "application/json; charset=utf-8", headers)

    def xml(self, status, text):
        self.reply(status, text, "text/xml; charset=utf-8")

    def html_page(self, status, text):
        self.reply(status, text, "text/html; charset=utf-8")

    # -- dispatch --------------------------------------------------------------------------------

    def do_GET(self):
        self.dispatch()

    def do_HEAD(self):
        self.dispatch()

    def do_POST(self):
        self.dispatch()

    def do_PUT(self):
        self.dispatch()

    def do_DELETE(self):
        self.dispatch()

    def dispatch(self):
        self.host = (self.headers.get("Host") or "").strip().lower()
        self.host = re.sub(r":\d+$", "", self.host)
        target = self.path
        if re.match(r"^[a-z]+://", target, re.I):  # absolute form (proxy style)
            target = re.sub(r"^[a-z]+://[^/]*", "", target, flags=re.I) or "/"
        path, _, query = target.partition("?")
        path = path.split("#", 1)[0] or "/"
        self.query = query
        self.params = parse_query(query)
        body = self.read_body()  # always, so that a kept-alive connection stays in step
        try:
            self.route(path, body)
        except (BrokenPipeError, ConnectionResetError):
            raise
        except Exception as e:  # a bug here must not look like a network failure
            log("ERROR %s %s: %r" % (self.command, self.path, e))
            import traceback
            traceback.print_exc()
            self.json(500, {"error": "stub server error", "detail": repr(e)})

    def route(self, path, body):
        lp = path.lower()
        p = self.params
        method = self.command

        # debug paths
        if lp.startswith("/_stub/") or lp == "/_hits":
            return self.debug(lp, method)

        # SPNS push API (and its ping host)
        if lp.startswith("/api/apids/") or lp.startswith("/api/ping/") or lp in ("/api/ping", "/api/apids"):
            return self.spns(path, body)

        if method not in ("GET", "HEAD"):
            return self.json(405, {"error": "method not allowed"}, {"Allow": "GET, HEAD"})

        # Gemius hit
        if lp.endswith("/redot.gif"):
            return self.gemius(path)

        # Facebook graph counts
        if self.host.endswith("facebook.com") and lp in ("/", ""):
            return self.json(*NEWS.facebook(p.get("id")))

        # news portal
        m = re.match(r"^/content\.mvc/([a-z]+)/?$", lp)
        if m:
            return self.content(m.group(1))

        # galleries
        if lp == "/api.php":
            return self.gallery_api()

        # TV guide
        if lp == "/api/tv.php":
            return self.tv_api()

        # weather
        if lp.startswith("/rss/subscribe/") and lp.endswith(".xml"):
            return self.xml(*WEATHER.forecast())
        if lp == "/root/shared/feeds/idojaras.xml":
            return self.xml(*WEATHER.current())

        # adverts, scripts, stylesheets, static pages
        if lp.endswith("/ads/goa3.html"):
            return self.html_page(200, static_file("goa3.html"))
        if lp.endswith("/ads/page.html"):
            return self.html_page(200, static_file("page.html"))
        if lp.endswith(".js"):
            js = static_file("g3.js") if lp.endswith("/g3.js") else \
                b"/* Stand-in script from stubs/server/server.py: does nothing. */\n"
            return self.reply(200, js, "application/javascript; charset=utf-8")
        if lp.endswith(".css"):
            name = "danubius-video.css" if "danubius-video" in lp else "temp.css"
            return self.reply(200, static_file(name), "text/css; charset=utf-8")
        if lp.rstrip("/") == "/impresszum":
            return self.html_page(200, static_file("impresszum.html"))
        if lp.rstrip("/") == "/felhasznalasi-feltetelek":
            return self.html_page(200, static_file("felhasznalasi-feltetelek.html"))
        m = re.match(r"^/embed/(\d+)/?$", lp)
        if m:
            return self.html_page(200, page("Videó %s" % m.group(1),
                                            '<div style="background:#222;color:#eee;padding:40px;text-align:center">'
                                            '&#9654; Videó #%s</div>' % m.group(1)))

        # images
        if re.search(r"\.(jpe?g|png|gif)$", lp) or "/img/" in lp:
            return self.reply(200, image_for(lp), "image/png", {"Cache-Control": "max-age=86400"})

        # portal web pages: article, section, front page
        return self.portal_page(path)

    # -- handlers --------------------------------------------------------------------------------

    def content(self, name):
        p = self.params
        if name == "getfocuscolumn":
            return self.json(*NEWS.focus(p.get("top", "100")))
        if name in ("getsitecontent", "getcolumncontent"):
            return self.json(*NEWS.first_page(p.get("column_id", "")))
        if name == "getnewercontent":
            return self.json(*NEWS.newer(p.get("column_id", ""), p.get("content_id")))
        if name == "getoldercontent":
            return self.json(*NEWS.older(p.get("column_id", ""), p.get("content_id")))
        if name in ("getarticle", "getcontent"):
            return self.json(*NEWS.details(p.get("content_id")))
        if name == "getarticlesbyurl":
            return self.json(*NEWS.by_url(p.get("url", "")))
        if name == "getarticlesbykeyword":
            return self.json(*NEWS.search(p.get("keyword", "")))
        return self.json(404, {"error": "unknown action", "action": name})

    def gallery_api(self):
        p = self.params
        if (p.get("module") or "galleries") != "galleries":
            return self.xml(400, XML_HEAD + "<error>unknown module</error>\n")
        meth = (p.get("method") or "").lower()
        if meth == "gallery-list":
            return self.xml(*GALLERIES.folder_list(p.get("limit", "10"), p.get("page", "1")))
        if meth == "get":
            return self.xml(*GALLERIES.gallery(p.get("galleryid")))
        return self.xml(400, XML_HEAD + "<error>%s</error>\n" % xml_escape("unknown method: %s" % meth))

    def tv_api(self):
        p = self.params
        meth = (p.get("method") or "").lower()
        if meth == "getdefaultchannellist":
            return self.xml(*TVGUIDE.default_list())
        if meth == "getchannellist":
            return self.xml(*TVGUIDE.channel_list())
        if meth == "getchanneltypes":
            return self.xml(*TVGUIDE.channel_types())
        if meth == "getnowprograms":
            return self.xml(*TVGUIDE.now_programs(p))
        if meth == "getprograms":
            return self.xml(*TVGUIDE.programs(p.get("channel"), p.get("day")))
        if meth == "getprograminfo":
            return self.xml(*TVGUIDE.program_info(p.get("program")))
        return self.xml(400, XML_HEAD + "<error>%s</error>\n" % xml_escape("unknown method: %s" % meth))

    def gemius(self, path):
        cookie = self.headers.get("Cookie") or ""
        hit = OrderedDict([("time", Spns.now_iso()), ("host", self.host), ("path", path), ("query", self.query),
                           ("params", self.params), ("id", self.params.get("id")),
                           ("user_agent", self.headers.get("User-Agent")), ("cookie", cookie)])
        with GEMIUS_LOCK:
            GEMIUS_HITS.append(hit)
            n = len(GEMIUS_HITS)
        headers = {"Cache-Control": "no-cache, no-store", "Pragma": "no-cache"}
        if "Gdyn=" not in cookie:
            token = base64.urlsafe_b64encode(struct.pack(">dI", time.time(), n)).decode().rstrip("=")
            headers["Set-Cookie"] = "Gdyn=%s; Path=/; Max-Age=31536000" % token
        return self.reply(200, GIF_1X1, "image/gif", headers)

    def spns(self, path, body):
        method = self.command
        ok, why = SPNS.check_auth(self.headers.get("Authorization"))
        segs = [unquote_to_bytes(s).decode("utf-8", "replace") for s in path.strip("/").split("/")]
        # segs: ["api", "apids"|"ping", id?, sub?]

        def done(status, obj=None, headers=None):
            SPNS.record_call(method, path, status, why)
            if status == 204:
                return self.reply(204, b"", headers=headers)
            return self.json(status, obj if obj is not None else {}, headers)

        if not ok:
            return done(401, {"error": "unauthorized", "reason": why}, {"WWW-Authenticate": 'Basic realm="SPNS"'})
        if len(segs) < 3 or not segs[2]:
            return done(404, {"error": "registration id missing"})
        reg_id = segs[2]
        kind = segs[1].lower()
        sub = segs[3].lower() if len(segs) > 3 else ""
        if len(segs) > 4:
            return done(404, {"error": "unknown path"})

        if kind == "ping" or sub == "ping":
            if sub and kind == "ping":
                return done(404, {"error": "unknown path"})
            reg = SPNS.ping(reg_id)
            if reg is None:
                return done(404, {"error": "unknown registration", "id": reg_id})
            return done(200, {"id": reg_id, "status": "ok"})

        if sub == "tags":
            if method in ("GET", "HEAD"):
                reg = SPNS.get(reg_id)
                if reg is None:
                    return done(404, {"error": "unknown registration", "id": reg_id})
                return done(200, {"tags": reg["tags"]})
            if method == "PUT":
                data, err = self.json_body(body)
                if err or not isinstance(data.get("tags", []), list) or \
                        not all(isinstance(t, str) for t in data.get("tags", [])):
                    return done(400, {"error": err or "'tags' must be a list of strings"})
                reg = SPNS.set_tags(reg_id, data.get("tags", []))
                if reg is None:
                    return done(404, {"error": "unknown registration", "id": reg_id})
                return done(200, {"tags": reg["tags"]})
            return done(405, {"error": "method not allowed"}, {"Allow": "GET, PUT"})
        if sub:
            return done(404, {"error": "unknown path"})

        if method == "PUT":
            data, err = self.json_body(body)
            if err:
                return done(400, {"error": err})
            tags = data.get("tags", [])
            if not isinstance(tags, list) or not all(isinstance(t, str) for t in tags):
                return done(400, {"error": "'tags' must be a list of strings"})
            qt = data.get("quiettime")
            if qt is not None and not (isinstance(qt, dict) and
                                       all(re.match(r"^\d{2}:\d{2}$", str(qt.get(k, ""))) for k in ("start", "end"))):
                return done(400, {"error": "'quiettime' must be {\"start\":\"HH:MM\",\"end\":\"HH:MM\"}"})
            status, reg = SPNS.put(reg_id, data)
            return done(status, reg)
        if method in ("GET", "HEAD"):
            reg = SPNS.get(reg_id)
            if reg is None:
                return done(404, {"error": "unknown registration", "id": reg_id})
            return done(200, reg)
        if method == "DELETE":
            SPNS.delete(reg_id)
            return done(204)
        return done(405, {"error": "method not allowed"}, {"Allow": "GET, PUT, DELETE"})

    @staticmethod
    def json_body(body):
        text = body.decode("utf-8", "replace").strip() if body else ""
        if not text:
            return {}, None
        try:
            data = json.loads(text)
        except ValueError as e:
            return None, "body is not JSON: %s" % e
        if not isinstance(data, dict):
            return None, "body must be a JSON object"
        return data, None

    def debug(self, lp, method):
        lp = lp.rstrip("/")
        if lp == "/_stub/health":
            return self.json(200, {"ok": True, "pid": os.getpid(), "started": START, "http_port": HTTP_PORT,
                                   "https_port": HTTPS_PORT, "truststore": os.path.join(RUN_DIR, "truststore.jks")})
        if lp in ("/_stub/gemius", "/_hits"):
            if method == "DELETE":
                with GEMIUS_LOCK:
                    GEMIUS_HITS.clear()
                return self.json(200, {"hits": []})
            with GEMIUS_LOCK:
                hits = list(GEMIUS_HITS)
            want = self.params.get("id")
            if want:
                hits = [h for h in hits if h.get("id") == want]
            return self.json(200, {"count": len(hits), "hits": hits})
        if lp == "/_stub/registrations":
            if method == "DELETE":
                SPNS.reset()
            return self.json(200, SPNS.snapshot())
        if lp == "/_stub/requests":
            if method == "DELETE":
                REQUESTS.clear()
            return self.json(200, {"requests": list(REQUESTS)})
        if lp == "/_stub/publish":
            return self.json(*NEWS.publish(self.params.get("column_id", "")))
        if lp == "/_stub/reset-news":
            return self.json(*NEWS.reset())
        return self.json(404, {"error": "unknown debug path",
                               "paths": ["/_stub/health", "/_stub/gemius", "/_hits", "/_stub/registrations",
                                         "/_stub/requests", "/_stub/publish", "/_stub/reset-news"]})

    def portal_page(self, path):
        lp = path.rstrip("/").lower()
        a = NEWS.find_by_url(path) if lp else None
        if a is not None:
            body = "<h1>%s</h1>%s" % (html.escape(a["title"]), NEWS.article_html(a))
            return self.html_page(200, page(a["title"], body))
        for s in NEWS.sections:
            if lp == NEWS.url_path(s["url"]):
                lst = NEWS.column(s["column_id"])[1]
                links = "".join('<li><a href="%s">%s</a></li>' % (html.escape(x_["url"]), html.escape(x_["title"]))
                                for x_ in lst)
                return self.html_page(200, page(s["name"], "<h1>%s</h1><ul>%s</ul>" % (html.escape(s["name"]), links)))
        if lp == "":
            links = "".join('<li><a href="%s">%s</a></li>' % (html.escape(s["url"]), html.escape(s["name"]))
                            for s in NEWS.sections)
            return self.html_page(200, page("Hir24", "<h1>Hir24</h1><ul>%s</ul>" % links))
        return self.html_page(404, page("Nem található", "<h1>404</h1><p>Az oldal nem található: %s</p>"
                                        % html.escape(path)))


class Server(ThreadingHTTPServer):
    daemon_threads = True
    allow_reuse_address = True

    def server_bind(self):
        # HTTPServer.server_bind looks up the FQDN, which is slow or fails without a network
        import socketserver
        socketserver.TCPServer.server_bind(self)
        self.server_name = "localhost"
        self.server_port = self.server_address[1]

    def handle_error(self, request, client_address):
        e = sys.exc_info()[1]
        if isinstance(e, ssl.SSLEOFError):  # a port probe that closed without a handshake
            return
        if isinstance(e, (ssl.SSLError, ConnectionError, socket.timeout, TimeoutError)):
            log("connection from %s ended: %r" % (client_address[0], e))
        else:
            super().handle_error(request, client_address)


# ------------------------------------------------------------------------------------------------
# Certificate and trust store

def find_keytool():
    kt = shutil.which("keytool")
    if kt:
        return kt
    jh = os.environ.get("JAVA_HOME")
    if jh and os.path.exists(os.path.join(jh, "bin", "keytool")):
        return os.path.join(jh, "bin", "keytool")
    java = shutil.which("java")
    if java:
        cand = os.path.join(os.path.dirname(os.path.realpath(java)), "keytool")
        if os.path.exists(cand):
            return cand
    raise SystemExit("keytool not found (install a JDK)")


def make_certificate():
    os.makedirs(RUN_DIR, exist_ok=True)
    key = os.path.join(RUN_DIR, "spns-api.key.pem")
    cert = os.path.join(RUN_DIR, "spns-api.cert.pem")
    store = os.path.join(RUN_DIR, "truststore.jks")
    for f in (key, cert, store):
        if os.path.exists(f):
            os.remove(f)
    subprocess.run(["openssl", "req", "-x509", "-newkey", "rsa:2048", "-nodes", "-sha256", "-days", "30",
                    "-keyout", key, "-out", cert, "-subj", "/CN=%s/O=Hir24 stand-in" % SPNS_HOST,
                    "-addext", "subjectAltName=DNS:%s,DNS:push-ping.vendor.example,DNS:push-api.vendor.example,"
                               "DNS:localhost,IP:127.0.0.1" % SPNS_HOST,
                    "-addext", "extendedKeyUsage=serverAuth"],
                   check=True, stdout=subprocess.DEVNULL, stderr=subprocess.PIPE)
    tmp = store + ".tmp-%d" % os.getpid()
    if os.path.exists(tmp):
        os.remove(tmp)
    subprocess.run([find_keytool(), "-importcert", "-noprompt", "-alias", SPNS_HOST, "-file", cert,
                    "-keystore", tmp, "-storepass", TRUSTSTORE_PASSWORD],
                   check=True, stdout=subprocess.DEVNULL, stderr=subprocess.PIPE)
    os.replace(tmp, store)
    return cert, key, store


def main():
    http_srv = Server((BIND, HTTP_PORT), Handler, bind_and_activate=False)
    https_srv = Server((BIND, HTTPS_PORT), Handler, bind_and_activate=False)
    try:
        http_srv.server_bind()
        https_srv.server_bind()
    except OSError as e:
        log("cannot bind %s:%d/%d: %s (another server running?)" % (BIND, HTTP_PORT, HTTPS_PORT, e))
        return 1
    try:
        cert, key, store = make_certificate()
    except subprocess.CalledProcessError as e:
        log("certificate generation failed: %s %s" % (e.cmd[0], (e.stderr or b"").decode(errors="replace")))
        return 1
    ctx = ssl.SSLContext(ssl.PROTOCOL_TLS_SERVER)
    ctx.load_cert_chain(cert, key)
    https_srv.socket = ctx.wrap_socket(https_srv.socket, server_side=True, do_handshake_on_connect=False)
    http_srv.server_activate()
    https_srv.server_activate()
    with open(os.path.join(RUN_DIR, "server.pid"), "w") as f:
        f.write("%d\n" % os.getpid())
    log("listening on http://%s:%d and https://%s:%d (trust store %s); %d articles, %d galleries, %d TV channels"
        % (BIND, HTTP_PORT, BIND, HTTPS_PORT, store, len(NEWS.articles), len(GALLERIES.list), len(TVGUIDE.channels)))

    stop = threading.Event()
    signal.signal(signal.SIGTERM, lambda *a: stop.set())
    signal.signal(signal.SIGINT, lambda *a: stop.set())
    threads = [threading.Thread(target=s.serve_forever, kwargs={"poll_interval": 0.5}, daemon=True)
               for s in (http_srv, https_srv)]
    for t in threads:
        t.start()
    while not stop.wait(1.0):
        pass
    log("stopping")
    for s in (http_srv, https_srv):
        s.shutdown()
        s.server_close()
    return 0


if __name__ == "__main__":
    sys.exit(main())
