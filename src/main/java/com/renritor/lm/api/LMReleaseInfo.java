package com.renritor.lm.api;

/**
 * Release information of a licensed product.
 */
public class LMReleaseInfo {
}
