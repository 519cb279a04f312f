/*
 * Three states placing a route element as passed, current or future.
 */
package com.draratia.etours.map

internal enum class RouteStatus {
  PASSED,
  CURRENT,
  FUTURE
}
