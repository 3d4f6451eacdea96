/*
 * Checks SosHelpers' static utilities. It covers reading Flutter engine settings from manifest
 * metadata, including a network policy XML turned into JSON. Deep equality and hashing are tested
 * to treat NaN as equal to NaN and -0.0 as equal to 0.0 inside nested arrays, lists and maps.
 * Nested maps, lists and arrays are converted to org.json values, and a key is looked up in
 * IndexedArray's sorted hash array, with the negative result that lookup gives on a miss.
 */
package com.example.netsa_mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Bundle;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import app.common.SosHelpers;
import collection.IndexedArray;
import engine.EngineConfig;

@RunWith(RobolectricTestRunner.class)
public class SosHelpersTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void engineConfigReadsMetaDataAndTheNetworkPolicy() {
        Bundle metaData = new Bundle();
        metaData.putString("flutter-assets-dir", "web_assets");
        metaData.putBoolean("io.flutter.automatically-register-plugins", false);
        // The policy is passed as the resource id of res/xml/network_policy, which
        // readEngineConfig parses.
        metaData.putInt("io.flutter.network-policy",
                app.getResources().getIdentifier("network_policy", "xml", app.getPackageName()));
        // The metadata is placed on the package's ApplicationInfo, where readEngineConfig reads
        // it.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = metaData;

        EngineConfig config = SosHelpers.readEngineConfig(app);
        assertEquals("web_assets", config.flutterAssetsDir);
        // No AOT library key was set, so the field stays null.
        assertNull(config.aotSharedLibraryName);
        assertFalse(config.autoRegister);
        // Each domain in the policy XML becomes a three-element entry: the name followed by two
        // booleans.
        assertEquals("[[\"example.org\",true,true],[\"inner.example.org\",false,true],"
                + "[\"secure.example.org\",false,false]]", config.networkPolicyJson);
    }

    @Test
    public void deepEqualityTreatsNaNAndNegativeZeroAsEqualAtAnyDepth() {
        Map<String, Object> left = new HashMap<>();
        left.put("d", new double[] {Double.NaN, -0.0});
        left.put("f", new float[] {Float.NaN, -0.0f});
        Map<String, Object> right = new HashMap<>();
        right.put("d", new double[] {Double.NaN, 0.0});
        right.put("f", new float[] {Float.NaN, 0.0f});
        // The top-level Object[] pair also differs only in the sign of zero, which counts as
        // equal.
        List<Object> a = Arrays.asList(new Object[] {-0.0, Double.NaN}, left, Arrays.asList(1, "x"));
        List<Object> b = Arrays.asList(new Object[] {0.0, Double.NaN}, right, Arrays.asList(1, "x"));

        assertTrue(SosHelpers.deepEquals(a, b));
        assertTrue(SosHelpers.deepEqualsValues(a, b));
        // Values that compare equal must hash alike, so the NaN and zero handling carries over to
        // both hash methods.
        assertEquals(SosHelpers.deepHash(a), SosHelpers.deepHash(b));
        assertEquals(SosHelpers.deepHashValues(a), SosHelpers.deepHashValues(b));
        // A primitive int[] and a boxed Integer[] never match, even with the same numbers.
        assertFalse(SosHelpers.deepEquals(new int[] {1}, new Integer[] {1}));
        // List order matters: [1, 2] differs from [2, 1].
        assertFalse(SosHelpers.deepEquals(Arrays.asList(1, 2), Arrays.asList(2, 1)));
        // NaN matches only NaN, not an ordinary number.
        assertFalse(SosHelpers.deepEquals(Collections.singletonMap("d", new double[] {Double.NaN}),
                Collections.singletonMap("d", new double[] {1.0})));
    }

    @Test
    public void wrapJsonValueConvertsNestedMapsAndDropsANonStringKeyMap() throws Exception {
        Map<String, Object> inner = new LinkedHashMap<>();
        inner.put("note", null);
        // A primitive int array becomes a JSONArray.
        inner.put("ids", new int[] {1, 2});
        Map<String, Object> outer = new LinkedHashMap<>();
        outer.put("inner", inner);
        // The map nested in the list has an Integer key.
        outer.put("list", Arrays.asList(1, Collections.singletonMap(2, 3)));

        JSONObject json = (JSONObject) SosHelpers.wrapJsonValue(outer);
        JSONObject innerJson = json.getJSONObject("inner");
        assertTrue(innerJson.isNull("note"));
        assertEquals("[1,2]", innerJson.getJSONArray("ids").toString());
        JSONArray list = json.getJSONArray("list");
        assertEquals(1, list.get(0));
        // A map with a non-string key becomes JSON null inside a list.
        assertTrue(list.isNull(1));
        // At top level, a map with a non-string key converts to null.
        assertNull(SosHelpers.wrapJsonValue(Collections.singletonMap(2, "x")));
    }

    @Test
    public void indexOfKeyScansNeighboursWithTheSameHash() {
        IndexedArray set = new IndexedArray();
        // The fields are set directly: hashes sorted ascending, with items at the same positions.
        set.count = 5;
        set.hashes = new int[] {3, 5, 5, 5, 9};
        set.items = new Object[] {"a", "b", "c", "d", "e"};

        // Hash 5 fills indices 1 to 3, and the lookup checks the neighbours on both sides, so each
        // of "b", "c" and "d" is found.
        assertEquals(2, SosHelpers.indexOfKey(set, "c", 5));
        assertEquals(1, SosHelpers.indexOfKey(set, "b", 5));
        assertEquals(3, SosHelpers.indexOfKey(set, "d", 5));
        // A miss returns -(insertion point + 1): "x" would go after the run of 5s at index 4,
        // giving -5.
        assertEquals(-5, SosHelpers.indexOfKey(set, "x", 5));
        // Hash 4 is absent and would go at index 1, giving -(1 + 1) = -2.
        assertEquals(-2, SosHelpers.indexOfKey(set, "b", 4));
        set.count = 0;
        // With no entries the insertion point is 0, giving -1.
        assertEquals(-1, SosHelpers.indexOfKey(set, "a", 3));
    }
}
