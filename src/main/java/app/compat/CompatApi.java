/*
 * Static wrappers that each forward one call to a newer platform API: insets animation, SDK
 * extension version, insets builder, accessibility collection info and current location.
 */
package app.compat;

import android.graphics.Insets;
import android.location.LocationManager;
import android.os.ext.SdkExtensions;
import android.view.View;
import android.view.WindowInsets;
import android.view.accessibility.AccessibilityNodeInfo;

import app.overlay.ui.LocationConsumer;

import java.util.concurrent.Executor;

public abstract class CompatApi {
    
    public static void clearInsetsAnimationCallback(View view) {
        view.setWindowInsetsAnimationCallback(null);
    }
    
    public static int getSdkExtensionVersion() {
        // Returns the extension version for the SDK level 30 (Build.VERSION_CODES.R) extensions.
        return SdkExtensions.getExtensionVersion(30);
    }
    
    public static void setBuilderInsets(WindowInsets.Builder builder, int typeMask, Insets insets) {
        builder.setInsets(typeMask, insets);
    }
    
    public static AccessibilityNodeInfo.CollectionInfo createCollectionInfo(int rows) {
        // Describes a list with the given number of rows in a single column. It is not
        // hierarchical.
        return new AccessibilityNodeInfo.CollectionInfo(rows, 1, false);
    }
    
    public static AccessibilityNodeInfo.CollectionItemInfo createCollectionItemInfo(int column, boolean isHeading) {
        // Describes an item at row 0, spanning one row, in the given column, spanning one column.
        return new AccessibilityNodeInfo.CollectionItemInfo(0, 1, column, 1, isHeading);
    }

    public static AccessibilityNodeInfo.CollectionInfo createCollectionInfoColumns(int columns) {
        // Describes a single-row grid with the given number of columns. It is not hierarchical.
        return new AccessibilityNodeInfo.CollectionInfo(1, columns, false);
    }
    
    public static AccessibilityNodeInfo.CollectionItemInfo createCollectionItemInfoColumn(int row, boolean isHeading) {
        // Describes an item at the given row, spanning one row, in column 0, spanning one column.
        return new AccessibilityNodeInfo.CollectionItemInfo(row, 1, 0, 1, isHeading);
    }
    
    public static void requestCurrentLocation(LocationManager manager, String provider, Executor executor, LocationConsumer consumer) {
        // No cancellation signal is passed, so the request cannot be cancelled through this call.
        // The consumer runs on the given executor.
        manager.getCurrentLocation(provider, null, executor, consumer);
    }
}
