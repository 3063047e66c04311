// Stand-in for Mapbox Maps v11 (a renderer that is not served and cannot run here).
package com.mapbox.maps.extension.style.expressions.generated

import org.json.JSONObject

/** A style expression: a literal, or an operator with its arguments. */
class Expression private constructor(val operator: String?, val arguments: List<Expression>, val literal: Any?) {

    /** The expression as a style-spec JSON array, e.g. ["get","image"]. */
    fun toJson(): String =
        if (operator == null) {
            if (literal is String) JSONObject.quote(literal) else literal.toString()
        } else {
            (listOf(JSONObject.quote(operator)) + arguments.map { it.toJson() }).joinToString(",", "[", "]")
        }

    /** Collects the arguments of one operator for the expression DSL. */
    class ExpressionBuilder internal constructor(private val operator: String) {
        private val arguments = ArrayList<Expression>()

        fun literal(value: Long) {
            arguments.add(Expression(null, emptyList(), value))
        }

        fun literal(value: Double) {
            arguments.add(Expression(null, emptyList(), value))
        }

        fun literal(value: String) {
            arguments.add(Expression(null, emptyList(), value))
        }

        fun get(key: String) {
            arguments.add(Expression("get", listOf(Expression(null, emptyList(), key)), null))
        }

        fun zoom() {
            arguments.add(Expression("zoom", emptyList(), null))
        }

        fun exponential(block: ExpressionBuilder.() -> Unit) {
            arguments.add(ExpressionBuilder("exponential").apply(block).build())
        }

        fun toString(block: ExpressionBuilder.() -> Unit) {
            arguments.add(ExpressionBuilder("to-string").apply(block).build())
        }

        /** A stop adds its input and output to the enclosing operator. */
        fun stop(block: ExpressionBuilder.() -> Unit) {
            arguments.addAll(ExpressionBuilder("stop").apply(block).arguments)
        }

        internal fun build() = Expression(operator, arguments.toList(), null)
    }

    companion object {
        @JvmStatic
        fun literal(value: String) = Expression(null, emptyList(), value)

        @JvmStatic
        fun get(key: Expression) = Expression("get", listOf(key), null)

        @JvmStatic
        fun string(input: Expression) = Expression("string", listOf(input), null)
    }
}
