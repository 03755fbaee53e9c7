/* Stand-in for the advert script (http://ad.adverticum.net/g3.js), served by stubs/server/server.py.
   It does nothing: the article's advert zones stay empty. */
