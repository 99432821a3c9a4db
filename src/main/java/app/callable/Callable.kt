package app.callable

import java.lang.reflect.InvocationTargetException
import java.lang.reflect.Member
import java.lang.reflect.Type

interface Callable<out M : Member>
{
    val returnType: Type

    val parameterTypes: List<Type>

    val member: M

    /**
     * @param args Arguments to be passed into the function call.
     * @return The result of the function call.
     * */
    @Throws(IllegalAccessException::class, InstantiationException::class, InvocationTargetException::class)
    fun call(args: Array<Any?>): Any?
}

internal fun Callable<*>.getArity(): Int = parameterTypes.size

/**
 * Throws IllegalArgumentException when args.size differs from getArity(); an empty array passes
 * only when the arity is zero.
 */
internal fun <M : Member> Callable<M>.validateArgs(args: Array<Any?>)
{
    if (getArity() != args.size)
    {
        throw IllegalArgumentException("Callable expects ${getArity()} arguments, " + "but ${args.size} were provided.")
    }
}
