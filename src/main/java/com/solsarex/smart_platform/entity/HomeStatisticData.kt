/*
 * Declares an empty class with no properties, constructors or methods.
 */
package com.solsarex.smart_platform.entity

class HomeStatisticData
