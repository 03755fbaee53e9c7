/*
 * Holds the fixed addresses and section descriptors the app navigates by: HTTP endpoints, format
 * strings for paged and id-based queries, Url entries for article sections and for screens opened
 * by class name, and Tag objects read from string arrays. All of these are static fields built in
 * textual order when the class is first used. The Url and Tag fields read string resources through
 * StaticContextApplication, so it must be ready first. URLS lists the menu entries, HOME names the
 * starting section, and registerPageTags links some entries to tags in a caller's map.
 */
package hu.bririlio.hir24.net;

import hu.bririlio.hir24.R;
import hu.bririlio.hir24.StaticContextApplication;
import hu.bririlio.hir24.net.adverticum.AdverticumUtils;
import hu.bririlio.hir24.net.tagging.Tag;
import hu.bririlio.hir24.net.tagging.Tags;
import hu.bririlio.hir24.ui.activity.InfoActivity;
import hu.bririlio.hir24.ui.fragment.FolderListFragment;
import hu.bririlio.hir24.ui.fragment.StorageListFragment;
import hu.bririlio.hir24.ui.fragment.SubmitPhotoFragment;
import hu.bririlio.hir24.ui.fragment.TVMainFragment;
import hu.bririlio.hir24.ui.fragment.WeatherListFragment;

import java.util.HashMap;

public final class Urls {

	public static final String BASE = "http://www.portal.example";
	private static final String APP = "/Content.mvc";

	private static final String ROOT = "/Root/Sites/24";
	/**
	 * Article section content ids are built from this; for example, "/Belfold" appended gives
	 * "/Root/Sites/24/Mobil/Belfold".
	 */
	private static final String ROOT_MOBILE = ROOT + "/Mobil";

	/**
	 * Http adresses of different article lists (sections, columns)
	 */
	// Get articles of a site
	public static final String SITE_GET = BASE + APP + "/GetSiteContent";
	// Get articles of a column
	public static final String ARTICLE_GET = BASE + APP + "/GetColumnContent";
	// Get articles from focus
	public static final String FOCUS_GET = BASE + APP + "/GetFocusColumn";
	// Get newer article
	public static final String ARTICLE_NEWER = BASE + APP + "/GetNewerContent";
	// Get older article
	public static final String ARTICLE_OLDER = BASE + APP + "/GetOlderContent";
	// Get article by Id
	public static final String ARTICLE_BY_ID = BASE + APP + "/GetArticle";
	// Get content by id
	public static final String CONTENT_BY_ID = BASE + APP + "/GetContent";
	// Search for articles
	public static final String SEARCH = BASE + APP + "/GetArticlesByKeyword";
	// Get articles by url
	public static final String CONTENT_BY_URL = BASE + APP + "/GetArticlesByUrl";
	/**
	 * Unlike the Content.mvc endpoints above, these feeds are plain paths under BASE; WEATHER_GET
	 * is on another host.
	 */
	public static final String NAMEDAYS_GET = BASE + "/root/shared/feeds/nevnapok.xml";
	public static final String WEATHER_CURRENT_GET = BASE + "/root/shared/feeds/idojaras.xml";
	public static final String WEATHER_GET = "http://adat.idokep.hu/rss/subscribe/publisher_varos_eb5bff.xml";
	public static final String FOCUS_KEY = "top";
	/**
	 * Also used as the contentId of FOKUSZBAN, whose url is FOCUS_GET.
	 */
	public static final String FOCUS_VALUE = "100";
	
	/**
	 * Each section Url pairs an endpoint with a content id and five AdverticumUtils zone ids,
	 * passed in the order top list, bottom list, top detail, bottom detail, full screen, as the
	 * Url constructor takes them.
	 */
	private static final Url FOKUSZBAN = new Url(Urls.FOCUS_GET, FOCUS_VALUE, R.string.section_title_12,
									AdverticumUtils.ZONE_HIR24_LIST_1, AdverticumUtils.ZONE_HIR24_LIST_2,
									AdverticumUtils.ZONE_HIR24_DETAIL_1,  AdverticumUtils.ZONE_HIR24_DETAIL_2, 
									AdverticumUtils.ZONE_HIR24_FULL_SCREEN
									);
	private static final Url BELFOLD = new Url(Urls.ARTICLE_GET, ROOT_MOBILE + "/Belfold", R.string.section_title_5,
												AdverticumUtils.ZONE_HIR24_LIST_1, AdverticumUtils.ZONE_HIR24_LIST_2,
												AdverticumUtils.ZONE_HIR24_DETAIL_1,  AdverticumUtils.ZONE_HIR24_DETAIL_2, 
												AdverticumUtils.ZONE_HIR24_FULL_SCREEN
												);
	/**
	 * H24ORA asks for a whole site via SITE_GET with ROOT itself as content id, while the other
	 * article sections use ARTICLE_GET with a path under ROOT_MOBILE.
	 */
	private static final Url H24ORA = new Url(Urls.SITE_GET, ROOT, R.string.section_title_1, 
												AdverticumUtils.ZONE_HIR24_LIST_1, AdverticumUtils.ZONE_HIR24_LIST_2,
												AdverticumUtils.ZONE_HIR24_DETAIL_1,  AdverticumUtils.ZONE_HIR24_DETAIL_2, 
												AdverticumUtils.ZONE_HIR24_FULL_SCREEN
												);
	/**
	 * FN24 and SPORT24 each use their own zone set; every other section here uses the HIR24 zones.
	 */
	private static final Url FN24 = new Url(Urls.ARTICLE_GET, ROOT_MOBILE + "/FN24",R.string.section_title_3,
												AdverticumUtils.ZONE_FN_LIST_1, AdverticumUtils.ZONE_FN_LIST_2, 
												AdverticumUtils.ZONE_FN_DETAIL_1, AdverticumUtils.ZONE_FN_DETAIL_2, 
												AdverticumUtils.ZONE_FN_FULL_SCREEN
												);
	private static final  Url SPORT24 = new Url(Urls.ARTICLE_GET, ROOT_MOBILE + "/Sport",R.string.section_title_4,
												AdverticumUtils.ZONE_SPORT24_LIST_1, AdverticumUtils.ZONE_SPORT24_LIST_2,
												AdverticumUtils.ZONE_SPORT24_DETAIL_1, AdverticumUtils.ZONE_SPORT24_DETAIL_2, 
												AdverticumUtils.ZONE_SPORT24_FULL_SCREEN
												);
	/**
	 * Sections sharing ARTICLE_GET are told apart only by contentId, since Url equality compares
	 * url and contentId.
	 */
	private static final Url KULFOLD = new Url(Urls.ARTICLE_GET, ROOT_MOBILE + "/Kulfold",R.string.section_title_6,
												AdverticumUtils.ZONE_HIR24_LIST_1, AdverticumUtils.ZONE_HIR24_LIST_2,
												AdverticumUtils.ZONE_HIR24_DETAIL_1,  AdverticumUtils.ZONE_HIR24_DETAIL_2, 
												AdverticumUtils.ZONE_HIR24_FULL_SCREEN
												);
	private static final Url SZORAKOZAS = new Url(Urls.ARTICLE_GET, ROOT_MOBILE + "/Szorakozas", R.string.section_title_7,
												AdverticumUtils.ZONE_HIR24_LIST_1, AdverticumUtils.ZONE_HIR24_LIST_2,
												AdverticumUtils.ZONE_HIR24_DETAIL_1,  AdverticumUtils.ZONE_HIR24_DETAIL_2, 
												AdverticumUtils.ZONE_HIR24_FULL_SCREEN
												);
	private static final Url TECHTUD = new Url(Urls.ARTICLE_GET, ROOT_MOBILE + "/Technet", R.string.section_title_8,
												AdverticumUtils.ZONE_HIR24_LIST_1, AdverticumUtils.ZONE_HIR24_LIST_2,
												AdverticumUtils.ZONE_HIR24_DETAIL_1,  AdverticumUtils.ZONE_HIR24_DETAIL_2, 
												AdverticumUtils.ZONE_HIR24_FULL_SCREEN
												);
	private static final Url ELETSTILUS = new Url(Urls.ARTICLE_GET, ROOT_MOBILE + "/Elet-stilus",R.string.section_title_9,
												AdverticumUtils.ZONE_HIR24_LIST_1, AdverticumUtils.ZONE_HIR24_LIST_2,
												AdverticumUtils.ZONE_HIR24_DETAIL_1,  AdverticumUtils.ZONE_HIR24_DETAIL_2, 
												AdverticumUtils.ZONE_HIR24_FULL_SCREEN
												);
	private static final Url BALESETBUNUGY = new Url(Urls.ARTICLE_GET, ROOT_MOBILE + "/Baleset-Bunugy",R.string.section_title_10,
												AdverticumUtils.ZONE_HIR24_LIST_1, AdverticumUtils.ZONE_HIR24_LIST_2,
												AdverticumUtils.ZONE_HIR24_DETAIL_1,  AdverticumUtils.ZONE_HIR24_DETAIL_2, 
												AdverticumUtils.ZONE_HIR24_FULL_SCREEN
												);
	private static final Url MOBIL = new Url(Urls.ARTICLE_GET, ROOT_MOBILE + "/Mobilport", R.string.section_title_11,
												AdverticumUtils.ZONE_HIR24_LIST_1, AdverticumUtils.ZONE_HIR24_LIST_2,
												AdverticumUtils.ZONE_HIR24_DETAIL_1,  AdverticumUtils.ZONE_HIR24_DETAIL_2, 
												AdverticumUtils.ZONE_HIR24_FULL_SCREEN
												);

	/**
	 * Http address of different non-article lists (sections, columns)
	 */
	public static final String FOLDERS = "http://galeria.portal.example/api.php?module=galleries&siteid=3&method=gallery-list&limit=%d&page=%d";
	private static final String IMAGE_BASE = "http://galeria.portal.example/api.php?module=galleries&siteid=3";
	/**
	 * Filled with String.format: for example, String.format(GALLERY, 7) ends in "&galleryid=7".
	 * FOLDERS takes limit then page, in that order.
	 */
	public static final String GALLERY = IMAGE_BASE + "&method=get&galleryid=%d";

	// TV

	public static final String TV_CHANNELS = "http://www.tvguide.example/api/tv.php?method=getChannelList";
	public static final String TV_DEFAULT_CHANNELS = "http://www.tvguide.example/api/tv.php?method=getDefaultChannelList";
	public static final String TV_CHANNEL_TYPES = "http://www.tvguide.example/api/tv.php?method=getChannelTypes";
	public static final String TV_NOW = "http://www.tvguide.example/api/tv.php?method=getNowPrograms";
	/**
	 * Two %d slots, channel first and day second, so the arguments to String.format must come in
	 * that order.
	 */
	public static final String TV_PROGRAMS = "http://www.tvguide.example/api/tv.php?method=getPrograms&channel=%d&day=%d";
	/**
	 * One %d slot for the program id.
	 */
	public static final String TV_PROGRAM_INFO = "http://www.tvguide.example/api/tv.php?method=getProgramInfo&program=%d";

	/**
	 * The %s slot takes the id as a string and inserts it as given.
	 */
	public static final String FACEBOOK_DATA = "http://graph.facebook.com/?id=%s";

	public static final String POLICY = "http://portal.example/felhasznalasi-feltetelek/";
	public static final String IMPRINT = "http://portal.example/impresszum/";

	/**
	 * Menu sections that are not article lists: the class name to open and
	 * the title of the section.
	 */

	public static final Url WEATHER = new Url(WeatherListFragment.class.getName(), R.string.weatherTitleText);
	/**
	 * Built with the two-argument Url constructor, so contentId is empty and every zone id is 0;
	 * equality for these entries rests on the class name alone.
	 */
	public static final Url SUBMIT = new Url(SubmitPhotoFragment.class.getName(), R.string.submitTitleText);
	public static final Url TV = new Url(TVMainFragment.class.getName(), R.string.tvTitleText);
	public static final Url IMAGE_GALLERY = new Url(FolderListFragment.class.getName(), R.string.galleryTitleText);
	public static final Url STORAGE = new Url(StorageListFragment.class.getName(), R.string.storageTitleText);
	/**
	 * INFO names an activity, while the other entries name fragments. These fields, like the
	 * sections above, must stay declared before HOME and URLS: static fields initialize in textual
	 * order, and a reference to a later one would read null.
	 */
	public static final Url INFO = new Url(InfoActivity.class.getName(), R.string.infoTitleText);
	
	// The starting home section of the application
	public static final Url HOME = FOKUSZBAN;

	// Tags for main sections
	public static final Tag TAG_FOCUS = new Tag(StaticContextApplication
			.getStaticArray(R.array.FOCUS));
	/**
	 * Each Tag is built from a string array resource read when Urls initializes.
	 */
	public static final Tag TAG_ALL = new Tag(StaticContextApplication
			.getStaticArray(R.array.ALL));
	public static final Tag TAG_NEWS = new Tag(StaticContextApplication
			.getStaticArray(R.array.NEWS));
	public static final Tag TAG_SZORAKOZAS = new Tag(StaticContextApplication
			.getStaticArray(R.array.SZORAKOZAS));
	public static final Tag TAG_TECHTUD = new Tag(StaticContextApplication
			.getStaticArray(R.array.TECHTUD));
	public static final Tag TAG_ELETSTILUS = new Tag(StaticContextApplication
			.getStaticArray(R.array.ELETSTILUS));
	public static final Tag TAG_OTHER = new Tag(StaticContextApplication
			.getStaticArray(R.array.OTHER));

	// Array of all menu entries.
	public static final Url[] URLS = { WEATHER,
			SUBMIT, TV, STORAGE, FOKUSZBAN,
			H24ORA, BELFOLD, KULFOLD, SZORAKOZAS, ELETSTILUS, BALESETBUNUGY,
			TECHTUD, MOBIL, FN24, SPORT24, IMAGE_GALLERY, INFO };

	/**
	 * Only static members; the private constructor prevents instances.
	 */
	private Urls() {
	}

	/**
	 * Keys match on url and contentId, so any Url with the same pair finds these tags. Entries not
	 * put here, such as TV, INFO, KULFOLD, BALESETBUNUGY, MOBIL, FN24 and SPORT24, get no tag from
	 * this map.
	 */
	public static void registerPageTags(HashMap<Url, Tag> map) {
		
		// Writes into the caller's map and keeps its other entries; putting a key equal to an
		// existing one replaces that entry's tag.
		map.put(Urls.STORAGE, Tags.STORE);
		map.put(Urls.WEATHER, Tags.WEATHER);
		map.put(Urls.SUBMIT, Tags.SUBMIT);
		map.put(Urls.IMAGE_GALLERY, Tags.GALLERY);
		// The article sections use the Tag constants defined in this class, while the screens
		// above use constants from Tags.
		map.put(Urls.FOKUSZBAN, Urls.TAG_FOCUS);
		map.put(Urls.H24ORA, Urls.TAG_ALL);
		map.put(Urls.BELFOLD, Urls.TAG_NEWS);
		map.put(Urls.SZORAKOZAS, Urls.TAG_SZORAKOZAS);
		map.put(Urls.TECHTUD, Urls.TAG_TECHTUD);
		map.put(Urls.ELETSTILUS, Urls.TAG_ELETSTILUS);
	}
}
