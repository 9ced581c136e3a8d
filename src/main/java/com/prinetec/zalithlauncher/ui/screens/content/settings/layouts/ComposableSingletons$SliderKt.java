/*
 * Keeps six composable lambdas as static fields, each built once at class load by wrapping a
 * private static body method in composableLambdaInstance with its own integer key. Four of the
 * lambdas take only a Composer and a change mask; the two footer kinds and listFooter also take a
 * ColumnScope receiver. Each body records source information and asks the composer whether it must
 * run. If it runs, it only opens and closes a trace section and emits no UI; otherwise it skips to
 * the end of its group. The public getters hand out the same stored instances on every call.
 */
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
     * Single access point for the getters; since the lambdas live in static fields, every caller
     * through it shares one set of lambda objects.
     */
    public static final ComposableSingletons$SliderKt INSTANCE = new ComposableSingletons$SliderKt();

    /**
     * The key passed here reappears in this body's traceEventStart call, and false is passed for
     * the tracked flag; the method reference supplies the body that runs when the lambda is
     * invoked.
     */
    private static Function2<Composer, Integer, Unit> listTrailing = (Function2) ComposableLambdaKt.composableLambdaInstance(
        884631229,
        false,
        (Function2<Composer, Integer, Unit>) ComposableSingletons$SliderKt::listTrailingBody
    );

    /**
     * The Function3 order is receiver, composer, change mask, so this can fill a content slot
     * declared with a ColumnScope receiver.
     */
    private static Function3<ColumnScope, Composer, Integer, Unit> listFooter = (Function3) ComposableLambdaKt.composableLambdaInstance(
        -2113890919,
        false,
        (Function3<ColumnScope, Composer, Integer, Unit>) ComposableSingletons$SliderKt::listFooterBody
    );

    private static Function2<Composer, Integer, Unit> sliderPreview = (Function2) ComposableLambdaKt.composableLambdaInstance(
        603428968,
        false,
        (Function2<Composer, Integer, Unit>) ComposableSingletons$SliderKt::sliderPreviewBody
    );

    private static Function3<ColumnScope, Composer, Integer, Unit> sliderFooter = (Function3) ComposableLambdaKt.composableLambdaInstance(
        -1230765556,
        false,
        (Function3<ColumnScope, Composer, Integer, Unit>) ComposableSingletons$SliderKt::sliderFooterBody
    );

    private static Function2<Composer, Integer, Unit> otherSliderPreview = (Function2) ComposableLambdaKt.composableLambdaInstance(
        -985262050,
        false,
        (Function2<Composer, Integer, Unit>) ComposableSingletons$SliderKt::otherSliderPreviewBody
    );

    private static Function3<ColumnScope, Composer, Integer, Unit> otherSliderFooter = (Function3) ComposableLambdaKt.composableLambdaInstance(
        -2010717446,
        false,
        (Function3<ColumnScope, Composer, Integer, Unit>) ComposableSingletons$SliderKt::otherSliderFooterBody
    );

    /**
     * Returns the stored instance rather than building a new lambda, so successive calls yield the
     * identical object.
     */
    public final Function2<Composer, Integer, Unit> getListTrailing() {
        return listTrailing;
    }

    /**
     * The body runs only when shouldExecute agrees. With $changed = 2, 2 & 3 is 2, so the first
     * argument is false and the composer may skip. With $changed = 3 or 0, the masked value
     * differs from 2 and execution is requested.
     */
    private static final Unit listTrailingBody(Composer $composer, int $changed) {
        // Recorded before the branch, so the source information is written whether the body runs
        // or is skipped.
        ComposerKt.sourceInformation($composer, "C:Slider.kt#9zjujx");
        if ($composer.shouldExecute(($changed & 3) != 2, $changed & 1)) {
            // Start and end are each guarded by isTraceInProgress, so nothing is recorded when no
            // trace is active; nothing sits between them, so a run emits no content.
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventStart(884631229, $changed, -1, "com.prinetec.zalithlauncher.ui.screens.content.settings.layouts.ComposableSingletons$SliderKt.listTrailing.<anonymous> (Slider.kt:188)");
            }
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventEnd();
            }
        } else {
            // On the skip path the composer jumps past this group, leaving whatever it already
            // holds for it in place.
            $composer.skipToGroupEnd();
        }
        return Unit.INSTANCE;
    }

    public final Function3<ColumnScope, Composer, Integer, Unit> getListFooter() {
        return listFooter;
    }

    /**
     * The receiver is unused; it only lets this body match a ColumnScope content slot.
     */
    private static final Unit listFooterBody(ColumnScope $this$ListSettingsElement, Composer $composer, int $changed) {
        ComposerKt.sourceInformation($composer, "C:Slider.kt#9zjujx");
        // Mask 17 tests bits 0 and 4. With $changed = 16, 16 & 17 is 16, so skipping is allowed;
        // with $changed = 17 or 0, the result differs from 16 and execution is requested.
        if ($composer.shouldExecute(($changed & 17) != 16, $changed & 1)) {
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventStart(-2113890919, $changed, -1, "com.prinetec.zalithlauncher.ui.screens.content.settings.layouts.ComposableSingletons$SliderKt.listFooter.<anonymous> (Slider.kt:189)");
            }
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventEnd();
            }
        } else {
            $composer.skipToGroupEnd();
        }
        return Unit.INSTANCE;
    }

    public final Function2<Composer, Integer, Unit> getSliderPreview() {
        return sliderPreview;
    }

    /**
     * Same shape as listTrailingBody, with its own trace key; a run likewise draws nothing.
     */
    private static final Unit sliderPreviewBody(Composer $composer, int $changed) {
        ComposerKt.sourceInformation($composer, "C:Slider.kt#9zjujx");
        // Same mask-3 check as in listTrailingBody: only a masked value of 2 permits skipping.
        if ($composer.shouldExecute(($changed & 3) != 2, $changed & 1)) {
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventStart(603428968, $changed, -1, "com.prinetec.zalithlauncher.ui.screens.content.settings.layouts.ComposableSingletons$SliderKt.sliderPreview.<anonymous> (Slider.kt:63)");
            }
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventEnd();
            }
        } else {
            $composer.skipToGroupEnd();
        }
        return Unit.INSTANCE;
    }

    public final Function3<ColumnScope, Composer, Integer, Unit> getSliderFooter() {
        return sliderFooter;
    }

    /**
     * Same shape as listFooterBody; the ColumnScope receiver goes unused.
     */
    private static final Unit sliderFooterBody(ColumnScope $this$SliderSettingsElement, Composer $composer, int $changed) {
        ComposerKt.sourceInformation($composer, "C:Slider.kt#9zjujx");
        // Mask 17 again, so skipping is allowed only when bit 4 is set and bit 0 is clear.
        if ($composer.shouldExecute(($changed & 17) != 16, $changed & 1)) {
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventStart(-1230765556, $changed, -1, "com.prinetec.zalithlauncher.ui.screens.content.settings.layouts.ComposableSingletons$SliderKt.sliderFooter.<anonymous> (Slider.kt:64)");
            }
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventEnd();
            }
        } else {
            $composer.skipToGroupEnd();
        }
        return Unit.INSTANCE;
    }

    public final Function2<Composer, Integer, Unit> getOtherSliderPreview() {
        return otherSliderPreview;
    }

    /**
     * Same empty run path as sliderPreviewBody, keyed separately for tracing.
     */
    private static final Unit otherSliderPreviewBody(Composer $composer, int $changed) {
        ComposerKt.sourceInformation($composer, "C:Slider.kt#9zjujx");
        // A masked value of 2 is the only case that lets the composer skip this body.
        if ($composer.shouldExecute(($changed & 3) != 2, $changed & 1)) {
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventStart(-985262050, $changed, -1, "com.prinetec.zalithlauncher.ui.screens.content.settings.layouts.ComposableSingletons$SliderKt.otherSliderPreview.<anonymous> (Slider.kt:141)");
            }
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventEnd();
            }
        } else {
            $composer.skipToGroupEnd();
        }
        return Unit.INSTANCE;
    }

    public final Function3<ColumnScope, Composer, Integer, Unit> getOtherSliderFooter() {
        return otherSliderFooter;
    }

    /**
     * Same as sliderFooterBody apart from its key; a run emits nothing into the column.
     */
    private static final Unit otherSliderFooterBody(ColumnScope $this$SliderSettingsElement, Composer $composer, int $changed) {
        ComposerKt.sourceInformation($composer, "C:Slider.kt#9zjujx");
        // Skipping is permitted only when the mask-17 result equals 16.
        if ($composer.shouldExecute(($changed & 17) != 16, $changed & 1)) {
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventStart(-2010717446, $changed, -1, "com.prinetec.zalithlauncher.ui.screens.content.settings.layouts.ComposableSingletons$SliderKt.otherSliderFooter.<anonymous> (Slider.kt:142)");
            }
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventEnd();
            }
        } else {
            // Skip path, as in the other five bodies.
            $composer.skipToGroupEnd();
        }
        return Unit.INSTANCE;
    }
}
