// Stand-in for Compose's Density under the name the menu code imports it by.
package unit

typealias Density = units.Density
