/*
 * A named, versioned API feature of a Google Play services module: the one that
 * play-services-basement serves.
 */
package gmsfeatures

typealias Feature = com.google.android.gms.common.Feature
