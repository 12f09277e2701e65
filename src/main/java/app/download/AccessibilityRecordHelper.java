/*
 * Casts an untyped record to AccessibilityRecord and sets its source view and virtual descendant
 * id.
 */
package app.download;

import android.view.View;
import android.view.accessibility.AccessibilityRecord;

class AccessibilityRecordHelper {
    public static void setRecordSource(Object record, View source, int virtualDescendantId) {
        ((AccessibilityRecord) record).setSource(source, virtualDescendantId);
    }
}
