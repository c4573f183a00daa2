package app.catalog;

/**
 * The watch provider a catalog link or WatchHub stream maps to. The first seven have their own
 * chip colour in the details sheet (by ordinal); GENERIC covers any other named provider.
 */
public enum StreamService {
    NETFLIX,
    PRIME_VIDEO,
    DISNEY_HOTSTAR,
    APPLE_TV,
    JIO_CINEMA,
    ZEE5,
    SONY_LIV,
    HULU,
    MAX,
    PARAMOUNT_PLUS,
    PEACOCK,
    GENERIC
}
