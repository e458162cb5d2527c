/*
 * Draws a texture region as one quad that can be cut down by a horizontal, vertical or 360-degree
 * radial fill, and can be tiled and flipped. Its image comes either from a package item, via
 * setup, or from a standalone asset, via setTexture; applyState then reads the color, fill and
 * flip settings from the record's ImageData. Those methods and setFillAmount mostly set dirty
 * flags. updateMesh later rebuilds colors, flips, fill UVs and transformed positions in the shared
 * vertex array. draw passes the first vertexLength floats of that array to the pipeline's mesh
 * layer, so changes appear only after updateMesh has run.
 */
package com.ui;

import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Texture;

public class FilledImage extends Actor {
    private String textureName;
    private ImageRegion region;
    private boolean tiled;
    /**
     * Each vertex takes five floats: x and y at offsets 0 and 1, the packed color at 2, and
     * texture coordinates after it. Twenty floats hold one quad; applyState replaces the array
     * with 80 floats, four quads, for a radial fill.
     */
    private float[] vertices = new float[20];
    private int blendSrc = GL20.GL_SRC_ALPHA, blendDst = GL20.GL_ONE_MINUS_SRC_ALPHA;

    private FillMethod fillMethod;
    /**
     * 0 anchors the fill at the start edge, otherwise at the end edge
     */
    private int fillOrigin = 0;
    private float fillAmount = 1;
    private boolean fillDirty = false;
    private boolean flipX = false;
    private boolean flipY = false;
    private boolean regionDirty = false;
    private boolean useViewportTransform = false;
    private boolean radialClockwise = false;
    /**
     * Number of floats handed to draw: 20 for a single quad, or 20 for each quad the radial arc
     * builder produced.
     */
    private int vertexLength = 20;

    public FilledImage() {
    }

    public FilledImage(String textureName) {
        setTexture(textureName);
    }

    @Override
    void setup(PackageItem item) {
        textureName = item.name;
        region = item.texture;
        baseWidth = item.width;
        baseHeight = item.height;
        setSize(item.width, item.height);
        region.writeVertices(vertices, 0);
        // The fresh UVs take the flips and the fill again in updateMesh.
        regionDirty = true;
        fillDirty = true;
        lastFrame = -1;
        tiled = item.tiled;
        if (tiled) {
            // Repeat wrapping lets the UVs scaled in updateMesh run past the region, so the
            // texture repeats across the box instead of stretching.
            region.setRepeat();
        }
    }

    @Override
    void applyState(Setup setup) {
        super.applyState(setup);
        if (setup.data != null) {
            ImageData data = (ImageData) setup.data;
            if (data.hasColor) {
                setColor(data.color);
            }
            this.fillMethod = data.fillMethod;
            this.fillOrigin = data.fillOrigin;
            if (setup.data != null) {
                switch (data.flip) {
                    case Horizontal:
                        flipX = true;
                        break;
                    case Vertical:
                        flipY = true;
                        break;
                    case Both:
                        flipX = true;
                        flipY = true;
                }
                regionDirty = true;
            }
            if (fillMethod == FillMethod.Radial360) {
                // A radial fill can need up to four quads. The array grows before updateMesh
                // writes the arc into it.
                vertices = new float[80];
            }
            // Every fill method starts at the amount stored in the record.
            if (fillMethod != FillMethod.None) {
                fillDirty = true;
                fillAmount = data.fillAmount;
                radialClockwise = data.fillClockwise;
            }
        }
    }

    public void setTexture(String textureName) {
        // A name found among the package items goes through setup; any other name is treated as an
        // asset path.
        PackageItem item = app.packageItems.get(textureName);
        if (item != null) {
            // Reapplying the same package item is skipped so the current geometry is not reset.
            if (this.textureName == null || !this.textureName.equals(item.name)) {
                setup(item);
                lastFrame = -1;
            }
        } else if (this.textureName == null || !this.textureName.equals(textureName)) {
            this.textureName = textureName;
            // A name missing from the package items is loaded as a standalone texture, with the
            // region covering the full texture.
            Texture texture = app.assets.get(textureName, Texture.class);
            region = new ImageRegion(texture, 0, 0, texture.getWidth(), texture.getHeight());
            baseWidth = region.width;
            baseHeight = region.height;
            setSize(baseWidth, baseHeight);
            region.writeVertices(vertices, 0);
            region.applyFlipX(vertices, 0, flipX);
            region.applyFlipY(vertices, 0, flipY);
            fillDirty = true;
            lastFrame = -1;
        }
    }

    @Override
    public void updateMesh() {
        if (colorDirty) {
            colorDirty = false;
            float[] vertices = this.vertices;
            // The packed int is reinterpreted as the float stored in each color slot. Clearing bit
            // 24 keeps the bit pattern out of the NaN range, as libGDX does for its packed colors.
            float color = Float.intBitsToFloat(packedColor & 0xfeffffff);
            if (fillMethod == FillMethod.Radial360) {
                for (int i = 0; i < 80; i += 5) {
                    vertices[i + 2] = color;
                }
            } else {
                vertices[2] = color;
                vertices[7] = color;
                vertices[12] = color;
                vertices[17] = color;
            }
        }

        ImageRegion region = this.region;
        if (regionDirty) {
            regionDirty = false;
            // Flips run after setup or applyState has rewritten the UVs, so the mirrored
            // coordinates survive the reset.
            region.applyFlipX(vertices, 0, flipX);
            region.applyFlipY(vertices, 0, flipY);
        }
        boolean dirty = false;
        // Positions depend on the box's transform and size. They are rebuilt when the box version
        // differs from the one last used, or when a fill change is pending.
        if (lastFrame != box.version || fillDirty) {
            if (fillDirty) {
                if (fillMethod == FillMethod.Horizontal) {
                    this.region.applyFillHorizontal(vertices, fillOrigin, 0, fillAmount);
                } else if (fillMethod == FillMethod.Vertical) {
                    this.region.applyFillVertical(vertices, fillOrigin, 0, fillAmount);
                } else if (fillMethod == FillMethod.Radial360) {
                    // The arc is written first at offset 3, the UV slots, in region pixel units.
                    // applyPixelUVs then converts the 4*i vertices it covers into texture
                    // coordinates, where i is the quad count returned by the builder. The
                    // clockwise case uses buildArcAlt.
                    int i = radialClockwise
                            ? ArcGeometry.buildArcAlt(vertices, 3, 0, 0, this.region.width, this.region.height, fillAmount)
                            : ArcGeometry.buildArc(vertices, 3, 0, 0, this.region.width, this.region.height, fillAmount);
                    this.region.applyPixelUVs(vertices, 0, 4 * i);
                }
                fillDirty = false;
            }
            if (tiled) {
                // Scaling the UVs by box size over region size tiles the texture: a 300-wide box
                // over a 100-wide region gives a factor of 3, so the texture repeats three times
                // across.
                region.applyScale(vertices, 0, box.width / this.region.width, box.height / this.region.height);
            }
            lastFrame = box.version;
            dirty = true;
        }
        if (dirty) {
            float[] vertices = this.vertices;
            float a, b, c, d, x, y;
            // Local coordinates are in base-size units, so these factors stretch them to the box.
            // For example, a 200-wide base in a 100-wide box gives 0.5.
            float scaleX = box.width / baseWidth;
            float scaleY = box.height / baseHeight;
            Transform2D transform = box.transform;
            // useViewportTransform positions the mesh with the viewport transform instead of the
            // element's own transform.
            if (useViewportTransform) transform = app.viewport.transform;
            if (fillMethod == FillMethod.Radial360) {
                // The arc positions are built in region pixel units, so the scale is taken against
                // the region size instead of the base size.
                scaleX = box.width / this.region.width;
                scaleY = box.height / this.region.height;
            }
            // These terms form an affine map: x' = x*a + y*c + x and y' = x*b + y*d + y, which
            // combines the box scale with the transform's scale, skew and translation.
            a = transform.scaleX * scaleX;
            b = transform.skewY * scaleX;
            c = transform.skewX * scaleY;
            d = transform.scaleY * scaleY;
            x = transform.translateX;
            y = transform.translateY;
            float x1 = 0, x2, y1, y2;
            x2 = baseWidth;
            y2 = baseHeight;
            if (fillMethod == FillMethod.Radial360) {
                if (radialClockwise) {
                    // The same arc is built again at offset 0 for positions. vertexLength becomes
                    // the quad count times 20, so draw uses only the quads that were produced.
                    vertexLength = ArcGeometry.buildArcAlt(vertices, 0, 0, 0,
                            this.region.width, this.region.height, fillAmount) * 20;
                } else {
                    vertexLength = ArcGeometry.buildArc(vertices, 0, 0, 0,
                            this.region.width, this.region.height, fillAmount) * 20;
                }
                // All 16 vertex positions are transformed, including those of quads past
                // vertexLength.
                for (int i = 0; i < 80; i += 5) {
                    float v1 = vertices[i];
                    float v2 = vertices[i + 1];
                    vertices[i] = v1 * a + v2 * c + x;
                    vertices[i + 1] = v1 * b + v2 * d + y;
                }
                // each of the four quads is projected separately
                for (int i = 0; i < 80; i += 20) {
                    MeshDraw.transform(vertices, i, app.renderer.projection);
                }
                // The single-quad path below is skipped, because the radial mesh and its length
                // are already complete.
                return;
            }
            vertexLength = 20;
            if (fillMethod == FillMethod.Horizontal) {
                // Example: with baseWidth 200 and fillAmount 0.25, origin 0 keeps x from 0 to 50.
                // Any other origin keeps x from 150 to 200.
                if (fillOrigin == 0) {
                    x2 = baseWidth * fillAmount;
                } else {
                    x1 = baseWidth - baseWidth * fillAmount;
                }
                y1 = 0;
            } else if (fillMethod == FillMethod.Vertical) {
                // A nonzero origin keeps the top part of the height: y runs from baseHeight minus
                // the filled height up to baseHeight. Origin 0 keeps y from 0 to baseHeight times
                // fillAmount.
                if (fillOrigin != 0) {
                    y1 = baseHeight - baseHeight * fillAmount;
                } else {
                    y2 = baseHeight * fillAmount;
                    y1 = 0;
                }
            } else {
                y1 = 0;
            }

            // The corners are written in the order (x1,y1), (x2,y1), (x2,y2), (x1,y2), which
            // matches the UV order the fill methods write.
            vertices[0] = x1 * a + y1 * c + x;
            vertices[1] = x1 * b + y1 * d + y;

            vertices[5] = x2 * a + y1 * c + x;
            vertices[6] = x2 * b + y1 * d + y;

            vertices[10] = x2 * a + y2 * c + x;
            vertices[11] = x2 * b + y2 * d + y;

            vertices[15] = x1 * a + y2 * c + x;
            vertices[16] = x1 * b + y2 * d + y;

            MeshDraw.transform(vertices, 0, app.renderer.projection);
        }
    }

    @Override
    public void draw(RenderPipeline p) {
        // Nothing is drawn until a texture has been assigned.
        if (region == null) return;
        p.setLayer(p.mesh);
        p.mesh.draw(region.texture, shader, blendSrc, blendDst, vertices, vertexLength);
        // A tiled draw is followed by p.end(), which closes the pipeline's current batch at this
        // element.
        if (tiled) {
            p.end();
        }
    }

    public void setFillAmount(float amount) {
        // Horizontal and vertical fills cut the UVs at once. fillDirty then makes updateMesh trim
        // the positions to match. Radial fills only mark the arc for rebuilding. With
        // FillMethod.None the amount is ignored.
        if (fillMethod == FillMethod.Horizontal) {
            fillAmount = amount;
            region.applyFillHorizontal(vertices, fillOrigin, 0, fillAmount);
            fillDirty = true;
        } else if (fillMethod == FillMethod.Vertical) {
            fillAmount = amount;
            region.applyFillVertical(vertices, fillOrigin, 0, fillAmount);
            fillDirty = true;
        } else if (fillMethod == FillMethod.Radial360) {
            fillAmount = amount;
            fillDirty = true;
        }
    }

    @Override
    protected void resolveShader() {
        // Grayed elements swap to the renderer's grayed shader; any other element gets the default
        // shader back.
        if (grayed) {
            shader = app.renderer.grayedShader;
        } else {
            shader = defaultShader;
        }
    }

    @Override
    public void setIcon(String textureName) {
        if (textureName != null) {
            setTexture(textureName);
        }
    }

    @Override
    public String getIcon() {
        return textureName;
    }

    @Override
    public void setBlendMode(BlendMode mode) {
        blendSrc = mode.source;
        blendDst = mode.dest;
    }

    public void setUseViewportTransform(boolean useViewportTransform) {
        this.useViewportTransform = useViewportTransform;
    }

    @Override
    public boolean applyLocalization(Localizations.Localization localization, boolean store) {
        // A null argument reapplies the stored localization. Only a localization given with store
        // is stored, and it is given an "en" entry for the current texture so a fallback always
        // exists.
        if (localization == null) {
            localization = this.boundLocalization;
        } else {
            if (store) {
                this.boundLocalization = localization;
                if (!localization.texts.containsKey("en") && textureName != null) {
                    localization.texts.put("en", textureName);
                }
                registerLocalization();
            }
        }
        if (localization != null) {
            // The current language's entry is used first, then the "en" entry. If neither exists,
            // nothing changes and the method returns false.
            String lang = app.getLanguage();
            String entry = localization.texts.get(lang);
            if (entry == null) {
                entry = localization.texts.get("en");
            }
            if (entry != null) {
                float originalWidth = getWidth();
                setIcon(entry);
                // The current width is kept and the height follows the new image's aspect ratio.
                // For example, width 120 with a 60x30 base gives 120/60*30 = 60.
                setSize(originalWidth, (originalWidth / baseWidth) * baseHeight);
                return true;
            }
        }
        return false;
    }
}
