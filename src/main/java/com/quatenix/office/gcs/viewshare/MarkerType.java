/*
 * Names the two marker kinds that the marker classes here store in their markerType field.
 */
package com.quatenix.office.gcs.viewshare;

public enum MarkerType {
    MASTER,
    SELF,
}
