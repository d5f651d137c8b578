/*
 * Marker interface for the wear-side Google API service; it adds no members.
 */
package com.rentefen.skeletonwatchface.data.services;

import temple.watchface.common.data.services.GoogleApiService;

public interface WearApiService extends GoogleApiService
{
}
