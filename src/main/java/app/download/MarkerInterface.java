/*
 * Declares an empty package-private interface with no methods or constants.
 */
package app.download;

interface MarkerInterface {
}
