package app.http;

import java.util.LinkedHashMap;

/**
 * The files sent beside a request's params, by name. Insertion order is kept.
 */
public class Params<K, V> extends LinkedHashMap<K, V> {
}
