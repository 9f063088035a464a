package com.renritor.lm.api;

/**
 * The licensed product.
 */
public class LMProduct {
}
