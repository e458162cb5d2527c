/*
 * Turns a simple polygon, given as flat x,y floats, into triangles by ear clipping, then groups
 * those triangles into convex polygons. triangulate returns vertex indices, three per triangle.
 * mergeTriangles takes the same vertices and that index list. It first grows fans that share a
 * first vertex, then absorbs leftover triangles across each polygon's closing edge. Both methods
 * return member arrays, and mergeTriangles hands its previous results back to the pools. Each
 * result is therefore valid only until the next call on the same instance.
 */
package unnamed;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.BooleanArray;
import com.badlogic.gdx.utils.FloatArray;
import com.badlogic.gdx.utils.Pool;
import com.badlogic.gdx.utils.ShortArray;

/**
 * Ear-clipping triangulation and convex polygon merging.
 */
class PolygonTriangulator {
    private final Array<FloatArray> convexPolygons = new Array<>();
    /**
     * Parallel to convexPolygons, but each entry is a float offset into the vertex array, that is,
     * the vertex index times 2.
     */
    private final Array<ShortArray> convexPolygonIndices = new Array<>();
    /**
     * Holds the vertices not yet clipped, in polygon order; it shrinks by one per ear.
     */
    private final ShortArray earIndices = new ShortArray();
    /**
     * Holds the reflex flag for each entry of earIndices, kept aligned by removing at the same
     * position.
     */
    private final BooleanArray reflexFlags = new BooleanArray();
    private final ShortArray triangleIndices = new ShortArray();
    private final Pool<FloatArray> floatArrayPool = new Pool<FloatArray>() {
        @Override
        protected FloatArray newObject() {
            return new FloatArray(16);
        }
    };
    private final Pool<ShortArray> shortArrayPool = new Pool<ShortArray>() {
        @Override
        protected ShortArray newObject() {
            return new ShortArray(16);
        }
    };

    // --- Ear clipping triangulation ---

    public ShortArray triangulate(FloatArray verts) {
        // With fewer than 3 vertices, both the loop and the final triangle are skipped and an
        // empty list is returned.
        float[] vd = verts.items;
        int count = verts.size / 2;
        ShortArray indices = earIndices;
        indices.clear();
        indices.setSize(count);
        short[] idx = indices.items;
        for (int i = 0; i < count; i++) idx[i] = (short) i;
        BooleanArray reflex = reflexFlags;
        reflex.setSize(count);
        boolean[] ed = reflex.items;
        for (int i = 0; i < count; i++) {
            ed[i] = isReflex(i, count, vd, idx);
        }
        ShortArray result = triangleIndices;
        result.clear();
        // A polygon of count vertices gives count-2 triangles of 3 indices each, so this reserve
        // is enough.
        result.ensureCapacity(Math.max(0, count - 2) * 4);
        int n = count;
        while (n > 3) {
            int ear = findEar(n, vd, ed, idx);
            // Emits the ear's previous, own and next vertex with wrap-around; for example, ear 0
            // of 5 gives idx[4], idx[0], idx[1].
            result.add(idx[(n + ear - 1) % n]);
            result.add(idx[ear]);
            result.add(idx[(ear + 1) % n]);
            indices.removeIndex(ear);
            reflex.removeIndex(ear);
            n--;
            // After removal only the two neighbours' corners change, so only they are rechecked.
            // For example, after removing ear 4 of 5, n is 4, prev is 3 and next wraps to 0.
            int prev = (n + ear - 1) % n;
            int next = (ear == n ? 0 : ear);
            ed[prev] = isReflex(prev, n, vd, idx);
            ed[next] = isReflex(next, n, vd, idx);
        }
        if (n == 3) {
            // The last three vertices are emitted starting from idx[2], a rotation that keeps
            // their winding.
            result.add(idx[2]);
            result.add(idx[0]);
            result.add(idx[1]);
        }
        return result;
    }

    private static int findEar(int count, float[] verts, boolean[] reflex, short[] indices) {
        int ear = 0;
        int prev = count - 1;
        int next = 1;
        for (;;) {
            // Reflex vertices are never taken as ears. A convex candidate is accepted when no
            // reflex vertex outside its triangle lies inside it.
            if (!reflex[ear]) {
                int a = indices[prev] << 1;
                int b = indices[ear] << 1;
                int c = indices[next] << 1;
                float ax = verts[a], ay = verts[a + 1];
                float bx = verts[b], by = verts[b + 1];
                float cx = verts[c], cy = verts[c + 1];
                boolean inside = false;
                // Scans every vertex except the candidate and its two neighbours, wrapping from
                // the end back to 0.
                for (int j = (next + 1) % count; j != prev; j++, j %= count) {
                    if (!reflex[j]) continue;
                    int v = indices[j] << 1;
                    float px = verts[v], py = verts[v + 1];
                    // Points on an edge count as inside, since isConvexTurn accepts zero.
                    if (isConvexTurn(cx, cy, ax, ay, px, py)
                            && isConvexTurn(ax, ay, bx, by, px, py)
                            && isConvexTurn(bx, by, cx, cy, px, py)) {
                        inside = true;
                        break;
                    }
                }
                if (!inside) break;
            }
            if (next != 0) {
                prev = ear;
                ear = next;
                next = (next + 1) % count;
            } else {
                // When no valid ear is found, this steps back from the last vertex past reflex
                // ones and returns the first convex one, or 0. The caller therefore always removes
                // one vertex per pass.
                while (reflex[ear] && --ear > 0) {}
                break;
            }
        }
        return ear;
    }

    private static boolean isReflex(int index, int count, float[] verts, short[] indices) {
        int a = indices[(count + index - 1) % count] << 1;
        int b = indices[index] << 1;
        int c = indices[(index + 1) % count] << 1;
        return !isConvexTurn(verts[a], verts[a + 1], verts[b], verts[b + 1], verts[c], verts[c + 1]);
    }

    private static boolean isConvexTurn(float ax, float ay, float bx, float by, float cx, float cy) {
        // The sum is twice the signed triangle area, with the opposite sign to the usual formula.
        // For a (0,0), b (1,0), c (1,1) it gives -1, so that left turn counts as reflex; collinear
        // points give 0 and count as convex.
        return ax * (cy - by) + bx * (ay - cy) + cx * (by - ay) >= 0.0F;
    }

    // --- Orientation helpers ---

    private static int orientation(float x0, float y0, float x1, float y1, float x2, float y2) {
        float d0 = x1 - x0, d1 = y1 - y0;
        // Uses the same sign rule as isConvexTurn: (0,0), (1,0), (1,1) gives -1, and a zero cross
        // product returns 1.
        float cross = x2 * d1 - y2 * d0 + d0 * y0 - x0 * d1;
        return cross >= 0.0F ? 1 : -1;
    }

    // --- Triangle merging into convex polygons ---

    public Array<FloatArray> mergeTriangles(FloatArray verts, ShortArray tris) {
        float[] vd = verts.items;
        Array<FloatArray> polys = convexPolygons;
        // Arrays returned by the previous call go back to the pools here.
        floatArrayPool.freeAll(polys);
        polys.clear();
        Array<ShortArray> polyIndices = convexPolygonIndices;
        shortArrayPool.freeAll(polyIndices);
        polyIndices.clear();
        ShortArray curIndices = shortArrayPool.obtain();
        curIndices.clear();
        FloatArray curPoly = floatArrayPool.obtain();
        curPoly.clear();
        short[] trd = tris.items;
        int n = tris.size;
        int lastIdx = -1;
        int dir = 0;
        int i = 0;
        while (i < n) {
            int i0 = trd[i] << 1;
            int i1 = trd[i + 1] << 1;
            int i2 = trd[i + 2] << 1;
            float x0 = vd[i0], y0 = vd[i0 + 1];
            float x1 = vd[i1], y1 = vd[i1 + 1];
            float x2 = vd[i2], y2 = vd[i2 + 1];
            boolean merged = false;
            // lastIdx holds the current polygon's first vertex. A triangle starting there extends
            // the fan by its third vertex when both new corners turn the same way as the polygon.
            if (lastIdx == i0) {
                int len = curPoly.size;
                float px0 = curPoly.items[len - 4], py0 = curPoly.items[len - 3];
                float px1 = curPoly.items[len - 2], py1 = curPoly.items[len - 1];
                int ori0 = orientation(px0, py0, px1, py1, x2, y2);
                int ori1 = orientation(x2, y2, curPoly.items[0], curPoly.items[1], curPoly.items[2], curPoly.items[3]);
                if (ori0 == dir && ori1 == dir) {
                    merged = true;
                    curPoly.add(x2);
                    curPoly.add(y2);
                    curIndices.add(i2);
                }
            }
            if (!merged) {
                // On the first triangle, the arrays obtained before the loop are still empty and
                // go back to the pools instead of into the result.
                if (curPoly.size > 0) {
                    polys.add(curPoly);
                    polyIndices.add(curIndices);
                } else {
                    floatArrayPool.free(curPoly);
                    shortArrayPool.free(curIndices);
                }
                curPoly = floatArrayPool.obtain();
                curPoly.clear();
                curPoly.add(x0);
                curPoly.add(y0);
                curPoly.add(x1);
                curPoly.add(y1);
                curPoly.add(x2);
                curPoly.add(y2);
                curIndices = shortArrayPool.obtain();
                curIndices.clear();
                curIndices.add(i0);
                curIndices.add(i1);
                curIndices.add(i2);
                // dir records the winding of the polygon's first triangle, which later merges must
                // match.
                dir = orientation(x0, y0, x1, y1, x2, y2);
                lastIdx = i0;
            }
            i += 3;
        }
        if (curPoly.size > 0) {
            polys.add(curPoly);
            polyIndices.add(curIndices);
        }
        // Try merging small triangles into larger polygons
        n = polys.size;
        for (i = 0; i < n; i++) {
            ShortArray mergeIdx = polyIndices.get(i);
            // Skips polygons emptied by an earlier merge in this pass.
            if (mergeIdx.size == 0) continue;
            short first = mergeIdx.get(0);
            short last = mergeIdx.get(mergeIdx.size - 1);
            FloatArray mergePoly = polys.get(i);
            int mlen = mergePoly.size;
            float mx0 = mergePoly.items[mlen - 4], my0 = mergePoly.items[mlen - 3];
            float mx1 = mergePoly.items[mlen - 2], my1 = mergePoly.items[mlen - 1];
            float mx2 = mergePoly.items[0], my2 = mergePoly.items[1];
            float mx3 = mergePoly.items[2], my3 = mergePoly.items[3];
            int mdir = orientation(mx0, my0, mx1, my1, mx2, my2);
            for (int j = 0; j < n; j++) {
                if (j == i) continue;
                ShortArray idx = polyIndices.get(j);
                // Only single triangles can be absorbed, and only one whose first two indices are
                // this polygon's first and last vertex, so it fills the gap across the closing
                // edge.
                if (idx.size != 3) continue;
                short s0 = idx.get(0), s1 = idx.get(1), s2 = idx.get(2);
                FloatArray poly = polys.get(j);
                float tx = poly.get(poly.size - 2), ty = poly.get(poly.size - 1);
                if (s0 != first || s1 != last) continue;
                int dir1 = orientation(mx0, my0, mx1, my1, tx, ty);
                int dir2 = orientation(tx, ty, mx2, my2, mx3, my3);
                if (dir1 == mdir && dir2 == mdir) {
                    poly.clear();
                    idx.clear();
                    mergePoly.add(tx);
                    mergePoly.add(ty);
                    mergeIdx.add(s2);
                    // Shifts the closing-edge end to the new last vertex, so triangles already
                    // passed over may now fit; mdir and the first two vertices stay the same.
                    mx0 = mx1; my0 = my1; mx1 = tx; my1 = ty;
                    last = s2;
                    j = -1; // restart scan at 0
                }
            }
        }
        // Free empty polygons
        for (i = polys.size - 1; i >= 0; i--) {
            FloatArray poly = polys.get(i);
            if (poly.size == 0) {
                polys.removeIndex(i);
                floatArrayPool.free(poly);
                ShortArray idx = polyIndices.removeIndex(i);
                shortArrayPool.free(idx);
            }
        }
        return polys;
    }
}
