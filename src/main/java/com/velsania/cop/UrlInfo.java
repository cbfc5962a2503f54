package com.velsania.cop;

/**
 * A file link of a list row; the lists keep them in a list that nothing reads yet.
 */
public class UrlInfo {
}
