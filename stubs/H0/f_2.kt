// Stand-in for the ad SDK's obfuscated data store type that its service closures name.
package H0

interface f_2
