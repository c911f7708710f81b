/*
 * Adds nothing to MetaInfo; it exists only as a separate type.
 */
package com.alnonia.videotracker.entity;

public class LiveMetaInfo extends MetaInfo {
}
