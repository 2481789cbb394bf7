/*
 * Declares an empty class with no members, fields or behavior.
 */
package com.ai.fly.material.home

class MaterialHomePlaceholder
