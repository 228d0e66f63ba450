package com.lannevan.core.api.scheduling;

import com.lannevan.core.api.entry.log.LifecycleSink;
import com.lannevan.core.api.meta.FlaggedDescriptor;

/** Interface for an object that exposes a configuration descriptor and a lifecycle sink **/
public interface ComponentSource {

    /** Get the configuration descriptor for this object **/
    FlaggedDescriptor getConfig();

    /** Sink that receives lifecycle events and errors of the object */
    LifecycleSink getSource();

}
