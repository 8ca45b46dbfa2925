package app.sync

import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * A two-argument function object that describes itself as a reference to createSegment in
 * kotlinx.coroutines.sync.SemaphoreKt, but whose invoke always throws
 * UnsupportedOperationException. INSTANCE is built when the companion loads, and Class.forName
 * throws there if that class is absent.
 */
class CreateSegmentFn(
    arity: Int,
    owner: Class<*>,
    name: String,
    signature: String,
    flags: Int
) : FunctionReferenceImpl(arity, owner, name, signature, flags), Function2<Any?, Any?, Any?> {

    /**
     * Always throws: createSegment and SemaphoreSegment are internal to kotlinx-coroutines.
     */
    override fun invoke(id: Any?, prev: Any?): Any? =
        throw UnsupportedOperationException("createSegment is internal to kotlinx-coroutines")

    companion object {
        @JvmField
        val INSTANCE = CreateSegmentFn(
            2,
            Class.forName("kotlinx.coroutines.sync.SemaphoreKt"),
            "createSegment",
            "createSegment(JLkotlinx/coroutines/sync/SemaphoreSegment;)Lkotlinx/coroutines/sync/SemaphoreSegment;",
            1
        )
    }
}
