package com.prinetec.zalithlauncher.ui.screens.content.settings.layouts;

import androidx.compose.foundation.layout.ColumnScope;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerKt;
import androidx.compose.runtime.internal.ComposableLambdaKt;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.functions.Function3;

/**
 * Holds the empty composable lambdas used by the slider settings elements in Slider.kt.
 */
public final class ComposableSingletons$SliderKt {
    /**
     * Shared instance; the lambda fields are static and built once when the class loads.
     */
    public static final ComposableSingletons$SliderKt INSTANCE = new ComposableSingletons$SliderKt();

    /**
     * Each field wraps an empty body under a key, and the same key is passed to that body's
     * traceEventStart.
     */
    private static Function2<Composer, Integer, Unit> lambda$884631229 = (Function2) ComposableLambdaKt.composableLambdaInstance(
        884631229,
        false,
        (Function2<Composer, Integer, Unit>) ComposableSingletons$SliderKt::lambda$884631229$lambda$1
    );

    /**
     * The three-argument form takes a ColumnScope receiver, so it fits column content slots of the
     * settings elements.
     */
    private static Function3<ColumnScope, Composer, Integer, Unit> _lambda$_2113890919 = (Function3) ComposableLambdaKt.composableLambdaInstance(
        -2113890919,
        false,
        (Function3<ColumnScope, Composer, Integer, Unit>) ComposableSingletons$SliderKt::lambda$_2113890919$lambda$2
    );

    private static Function2<Composer, Integer, Unit> lambda$603428968 = (Function2) ComposableLambdaKt.composableLambdaInstance(
        603428968,
        false,
        (Function2<Composer, Integer, Unit>) ComposableSingletons$SliderKt::lambda$603428968$lambda$3
    );

    private static Function3<ColumnScope, Composer, Integer, Unit> _lambda$_1230765556 = (Function3) ComposableLambdaKt.composableLambdaInstance(
        -1230765556,
        false,
        (Function3<ColumnScope, Composer, Integer, Unit>) ComposableSingletons$SliderKt::lambda$_1230765556$lambda$4
    );

    private static Function2<Composer, Integer, Unit> _lambda$_985262050 = (Function2) ComposableLambdaKt.composableLambdaInstance(
        -985262050,
        false,
        (Function2<Composer, Integer, Unit>) ComposableSingletons$SliderKt::lambda$_985262050$lambda$5
    );

    private static Function3<ColumnScope, Composer, Integer, Unit> _lambda$_2010717446 = (Function3) ComposableLambdaKt.composableLambdaInstance(
        -2010717446,
        false,
        (Function3<ColumnScope, Composer, Integer, Unit>) ComposableSingletons$SliderKt::lambda$_2010717446$lambda$6
    );

    /**
     * Returns the same instance on every call, so callers always pass an identical lambda.
     */
    public final Function2<Composer, Integer, Unit> getLambda$884631229$ZalithLauncher_release() {
        return lambda$884631229;
    }

    /**
     * Empty two-argument body; it only checks for skipping and emits trace events.
     */
    private static final Unit lambda$884631229$lambda$1(Composer $composer, int $changed) {
        ComposerKt.sourceInformation($composer, "C:Slider.kt#9zjujx");
        // Runs unless the low two change bits equal 2. Example: $changed 6 masks to 2 and skips; 7
        // masks to 3 and runs.
        if ($composer.shouldExecute(($changed & 3) != 2, $changed & 1)) {
            // Trace start and end are each guarded by isTraceInProgress and must stay paired
            // around the body.
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventStart(884631229, $changed, -1, "com.prinetec.zalithlauncher.ui.screens.content.settings.layouts.ComposableSingletons$SliderKt.lambda$884631229.<anonymous> (Slider.kt:188)");
            }
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventEnd();
            }
        } else {
            // A group that does not run must still call skipToGroupEnd so the composer stays
            // positioned after it.
            $composer.skipToGroupEnd();
        }
        return Unit.INSTANCE;
    }

    public final Function3<ColumnScope, Composer, Integer, Unit> getLambda$_2113890919$ZalithLauncher_release() {
        return _lambda$_2113890919;
    }

    /**
     * Empty body with a ColumnScope receiver, used for a ListSettingsElement slot.
     */
    private static final Unit lambda$_2113890919$lambda$2(ColumnScope $this$ListSettingsElement, Composer $composer, int $changed) {
        ComposerKt.sourceInformation($composer, "C:Slider.kt#9zjujx");
        // Mask 17 keeps bit 0 and bit 4, and only the result 16 lets the group be skipped.
        // Example: $changed 18 masks to 16 and skips; 17 masks to 17 and runs.
        if ($composer.shouldExecute(($changed & 17) != 16, $changed & 1)) {
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventStart(-2113890919, $changed, -1, "com.prinetec.zalithlauncher.ui.screens.content.settings.layouts.ComposableSingletons$SliderKt.lambda$-2113890919.<anonymous> (Slider.kt:189)");
            }
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventEnd();
            }
        } else {
            $composer.skipToGroupEnd();
        }
        return Unit.INSTANCE;
    }

    public final Function2<Composer, Integer, Unit> getLambda$603428968$ZalithLauncher_release() {
        return lambda$603428968;
    }

    /**
     * Same skip rule as the first two-argument body: mask 3, and skip on 2.
     */
    private static final Unit lambda$603428968$lambda$3(Composer $composer, int $changed) {
        ComposerKt.sourceInformation($composer, "C:Slider.kt#9zjujx");
        if ($composer.shouldExecute(($changed & 3) != 2, $changed & 1)) {
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventStart(603428968, $changed, -1, "com.prinetec.zalithlauncher.ui.screens.content.settings.layouts.ComposableSingletons$SliderKt.lambda$603428968.<anonymous> (Slider.kt:63)");
            }
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventEnd();
            }
        } else {
            $composer.skipToGroupEnd();
        }
        return Unit.INSTANCE;
    }

    public final Function3<ColumnScope, Composer, Integer, Unit> getLambda$_1230765556$ZalithLauncher_release() {
        return _lambda$_1230765556;
    }

    /**
     * Same as the ListSettingsElement body, but for a SliderSettingsElement slot.
     */
    private static final Unit lambda$_1230765556$lambda$4(ColumnScope $this$SliderSettingsElement, Composer $composer, int $changed) {
        ComposerKt.sourceInformation($composer, "C:Slider.kt#9zjujx");
        if ($composer.shouldExecute(($changed & 17) != 16, $changed & 1)) {
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventStart(-1230765556, $changed, -1, "com.prinetec.zalithlauncher.ui.screens.content.settings.layouts.ComposableSingletons$SliderKt.lambda$-1230765556.<anonymous> (Slider.kt:64)");
            }
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventEnd();
            }
        } else {
            $composer.skipToGroupEnd();
        }
        return Unit.INSTANCE;
    }

    public final Function2<Composer, Integer, Unit> getLambda$_985262050$ZalithLauncher_release() {
        return _lambda$_985262050;
    }

    /**
     * Same skip rule as the first two-argument body: mask 3, and skip on 2.
     */
    private static final Unit lambda$_985262050$lambda$5(Composer $composer, int $changed) {
        ComposerKt.sourceInformation($composer, "C:Slider.kt#9zjujx");
        if ($composer.shouldExecute(($changed & 3) != 2, $changed & 1)) {
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventStart(-985262050, $changed, -1, "com.prinetec.zalithlauncher.ui.screens.content.settings.layouts.ComposableSingletons$SliderKt.lambda$-985262050.<anonymous> (Slider.kt:141)");
            }
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventEnd();
            }
        } else {
            $composer.skipToGroupEnd();
        }
        return Unit.INSTANCE;
    }

    public final Function3<ColumnScope, Composer, Integer, Unit> getLambda$_2010717446$ZalithLauncher_release() {
        return _lambda$_2010717446;
    }

    /**
     * Same mask-17 rule as the other ColumnScope bodies: skip only on 16.
     */
    private static final Unit lambda$_2010717446$lambda$6(ColumnScope $this$SliderSettingsElement, Composer $composer, int $changed) {
        ComposerKt.sourceInformation($composer, "C:Slider.kt#9zjujx");
        if ($composer.shouldExecute(($changed & 17) != 16, $changed & 1)) {
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventStart(-2010717446, $changed, -1, "com.prinetec.zalithlauncher.ui.screens.content.settings.layouts.ComposableSingletons$SliderKt.lambda$-2010717446.<anonymous> (Slider.kt:142)");
            }
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventEnd();
            }
        } else {
            $composer.skipToGroupEnd();
        }
        return Unit.INSTANCE;
    }
}
