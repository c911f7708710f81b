/*
 * Subclass of MetaInfo with no fields or methods of its own.
 */
package com.alnonia.videotracker.entity;

public class ShiftMetaInfo extends MetaInfo {
}
