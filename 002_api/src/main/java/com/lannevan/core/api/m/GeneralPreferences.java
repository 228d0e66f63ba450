/*
 * Holds startup and exit toggles, bound to XML field by field through JAXB; all four start as
 * true.
 */
package com.lannevan.core.api.m;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * General preferences.
 */
@XmlRootElement
@XmlAccessorType( XmlAccessType.FIELD )
public class GeneralPreferences
{
    /**
     * Restore session view on startup.
     */
    private Boolean restoreSessionView = true;

    /**
     * Show welcome page on startup.
     */
    private boolean showWelcomePageOnStartup = true;

    /**
     * Make update check on startup.
     */
    private boolean makeUpdateCheckOnStartup = true;

    /**
     * Prompt on application exit.
     */
    private Boolean promptOnExit = true;

    /**
     * Boxed Boolean: unmarshalling keeps the true default when the element is absent, but a null
     * passed to the setter is returned here as null, so callers that unbox must allow for it.
     */
    public Boolean getRestoreSessionView()
    {
        return restoreSessionView;
    }

    public void setRestoreSessionView(final Boolean restoreSessionView)
    {
        this.restoreSessionView = restoreSessionView;
    }

    /**
     * Primitive flag, so unlike the two boxed ones it can never be null.
     */
    public boolean isShowWelcomePageOnStartup()
    {
        return showWelcomePageOnStartup;
    }

    public void setShowWelcomePageOnStartup(boolean showWelcomePageOnStartup)
    {
        this.showWelcomePageOnStartup = showWelcomePageOnStartup;
    }

    public boolean isMakeUpdateCheckOnStartup()
    {
        return makeUpdateCheckOnStartup;
    }

    public void setMakeUpdateCheckOnStartup(boolean makeUpdateCheckOnStartup)
    {
        this.makeUpdateCheckOnStartup = makeUpdateCheckOnStartup;
    }

    /**
     * Same boxed rule as restoreSessionView: a null given to the setter is stored and returned as
     * is.
     */
    public Boolean getPromptOnExit()
    {
        return promptOnExit;
    }

    public void setPromptOnExit(Boolean promptOnExit)
    {
        this.promptOnExit = promptOnExit;
    }
}
