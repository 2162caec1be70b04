package com.elvatix.adunion.mads.personalize.api;

/**
 * Turns one ad platform's personalised ads on or off.
 */
public interface IPersonalizeApi {

    /**
     * Affects only the platform this implementation belongs to.
     */
    void setPersonalizeEnabled(boolean enabled);
}
