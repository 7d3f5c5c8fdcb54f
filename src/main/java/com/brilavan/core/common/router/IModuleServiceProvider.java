package com.brilavan.core.common.router;

import android.util.SparseArray;

import java.util.HashMap;

/**
 * A module's services for the router: service interface to its implementations.
 */
public interface IModuleServiceProvider {

    /**
     * Keyed by service interface. Each SparseArray holds that interface's implementations under
     * int keys.
     */
    HashMap<Class, SparseArray<Object>> getMap();
}
