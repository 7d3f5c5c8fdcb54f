package com.brilavan.core.common.router.service;

/**
 * The pay module's service, as other modules reach it through the router.
 */
public interface PayCommonService {

    /**
     * Lets other modules call into the pay module through the router.
     */
    void initAuth(boolean enabled);

    void showApproveCommonDialog();
}
