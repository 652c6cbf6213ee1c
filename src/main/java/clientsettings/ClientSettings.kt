/*
 * The caller's settings for a Google Play services client, handed through to the base client.
 */
package clientsettings

class ClientSettings
