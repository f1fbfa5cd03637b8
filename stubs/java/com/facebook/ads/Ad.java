// Stands in for Facebook Audience Network's com.facebook.ads.Ad. Written for this project: there
// is no ad service behind it.
package com.facebook.ads;

/**
 * An ad unit, as handed to AdListener. The project calls nothing on it.
 */
public interface Ad {
}
