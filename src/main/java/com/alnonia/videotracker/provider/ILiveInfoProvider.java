/*
 * Provider type that LivePlay takes; adds nothing to IInfoProvider.
 */
package com.alnonia.videotracker.provider;

public interface ILiveInfoProvider extends IInfoProvider {
}
