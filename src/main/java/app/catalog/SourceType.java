package app.catalog;

/** How a catalog stream is fetched: a torrent (info hash or magnet), a Vidy link, or a plain URL. */
public enum SourceType {
    TORRENT,
    VIDY,
    DIRECT_URL
}
