// Stand-in for Mapbox Maps v11 (a renderer that is not served and cannot run here).
@file:JvmName("ExpressionDsl")

package com.mapbox.maps.extension.style.expressions.dsl.generated

import com.mapbox.maps.extension.style.expressions.generated.Expression
import com.mapbox.maps.extension.style.expressions.generated.Expression.ExpressionBuilder

fun interpolate(block: ExpressionBuilder.() -> Unit): Expression = ExpressionBuilder("interpolate").apply(block).build()

fun match(block: ExpressionBuilder.() -> Unit): Expression = ExpressionBuilder("match").apply(block).build()
