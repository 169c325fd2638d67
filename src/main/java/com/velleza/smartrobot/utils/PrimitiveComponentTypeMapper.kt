/*
 * Function object that maps a component class to a primitive class. Each of the eight primitive
 * classes maps to itself, and every other class maps to null.
 */
package com.velleza.smartrobot.utils

/**
 * 基本类型的组件类型映射为对应的基本类型，其它类型映射为null
 */
class PrimitiveComponentTypeMapper(private val isPrimitiveArrayConvertToPackagedArray: Boolean) :
    (Class<*>) -> Class<*>? {

    /**
     * Matching is by class identity. Only the primitive Class objects (for example `int`) map to
     * themselves, while boxed classes such as `java.lang.Integer`, array classes and all other
     * types give null.
     */
    override fun invoke(componentType: Class<*>): Class<*>? {
        if (isPrimitiveArrayConvertToPackagedArray) {
            return when (componentType) {
                Long::class.javaPrimitiveType -> Long::class.javaPrimitiveType
                Int::class.javaPrimitiveType -> Int::class.javaPrimitiveType
                Short::class.javaPrimitiveType -> Short::class.javaPrimitiveType
                Byte::class.javaPrimitiveType -> Byte::class.javaPrimitiveType
                Float::class.javaPrimitiveType -> Float::class.javaPrimitiveType
                Double::class.javaPrimitiveType -> Double::class.javaPrimitiveType
                Boolean::class.javaPrimitiveType -> Boolean::class.javaPrimitiveType
                Char::class.javaPrimitiveType -> Char::class.javaPrimitiveType
                else -> null
            }
        }
        return when (componentType) {
            Long::class.javaPrimitiveType -> Long::class.javaPrimitiveType
            Int::class.javaPrimitiveType -> Int::class.javaPrimitiveType
            Short::class.javaPrimitiveType -> Short::class.javaPrimitiveType
            Byte::class.javaPrimitiveType -> Byte::class.javaPrimitiveType
            Float::class.javaPrimitiveType -> Float::class.javaPrimitiveType
            Double::class.javaPrimitiveType -> Double::class.javaPrimitiveType
            Boolean::class.javaPrimitiveType -> Boolean::class.javaPrimitiveType
            Char::class.javaPrimitiveType -> Char::class.javaPrimitiveType
            else -> null
        }
    }
}
