/*
 * Pairs an application definition with one of its running instances so both can be passed around
 * as a single value.
 */
package com.ibm.si.developer.api.v16_0.developmentapp.service;

import com.q1labs.uiframeworks.application.IContainerApplication;
import com.q1labs.uiframeworks.application.IContainerApplicationInstance;

public class DevelopmentApp {
    private final IContainerApplication definition;
    private final IContainerApplicationInstance instance;

    /**
     * Either reference is stored as given, including null, and both are fixed for the object's
     * lifetime.
     */
    public DevelopmentApp(IContainerApplication definition, IContainerApplicationInstance instance) {
        this.definition = definition;
        this.instance = instance;
    }

    public IContainerApplication getDefinition() {
        return definition;
    }

    public IContainerApplicationInstance getInstance() {
        return instance;
    }
}
