package com.renritor.lm.api;

/**
 * Subscription information of a licence.
 */
public class LMSubscription {
}
