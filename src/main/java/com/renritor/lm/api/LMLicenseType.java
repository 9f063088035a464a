/*
 * The two kinds of licence: standard or trial.
 */
package com.renritor.lm.api;

public enum LMLicenseType {
    STANDARD,
    TRIAL
}
