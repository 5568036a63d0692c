package com.lanrevan.data;

/**
 * Part of the stand-in for the LanreVan billing library (not served): a price point; the project
 * passes none.
 */
public class PriceNode {
}
