/* Stand-in for the Amazon games client's status (a withdrawn game service): why the service is not
 * ready. The stand-in is always ready, so it names no status. */
package com.amazon.ags.api;

public enum AmazonGamesStatus {
}
