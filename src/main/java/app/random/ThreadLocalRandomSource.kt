package app.random

import ge.a_2
import java.util.Random
import java.util.concurrent.ThreadLocalRandom

class ThreadLocalRandomSource : a_2() {
    override fun d(from: Int, until: Int): Int {
        // from is inclusive and until exclusive; throws if from >= until.
        return ThreadLocalRandom.current().nextInt(from, until)
    }

    override fun e(): Random {
        return ThreadLocalRandom.current()
    }
}
