/*
 * Models one editable image: its source path, cached copy, uri, location, crop rect, background
 * rotation and an array of Bundles, each describing one sticker keyed by StickerKind.EXTRA. The
 * Parcel format writes a two-entry boolean array ahead of the optional bundles and crop rect so
 * the reader knows which blocks follow. Static helpers compare rects with a tolerance and compare
 * bundles key by key, and these feed equals. The last bundle of kind CroppedImage is found by a
 * backward scan; getLocalPath, setLocalPath and the default-rect placement all rely on it.
 * diffImagePaths and containsImagesOf compare an image against an earlier snapshot by its path and
 * its cropped-image uris.
 */
package com.norvenia.photwo.model;

import android.content.Context;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.norvenia.photwo.database.StickerBundleHelper;
import com.norvenia.photwo.utils.FrameUtils;
import com.norvenia.photwo.utils.UiUtils;
import com.norvenia.stickers.models.StickerKind;

import java.io.File;
import java.util.ArrayList;

/**
 * One source image with its cached copy, crop, rotation and the sticker bundles placed on it.
 */
public class TwoImage implements Parcelable {
    protected String path;

    /**
     * Bumped only by incrementVersion, which leaves a value of 0 unchanged.
     */
    protected long version;

    protected String cachedPath;

    /**
     * -1 until setId is called.
     */
    protected int id = -1;

    /**
     * Takes precedence over the cropped bundle's image_uri in getLocalPath; it is neither parceled
     * nor copied by copyImage.
     */
    String localPath;

    protected Uri uri;

    protected double longitude = 0;

    protected double latitude = 0;

    /**
     * Order matters: bundleArraysEqual compares by position, and new bundles are appended at the
     * end.
     */
    protected Bundle[] bundles;

    /**
     * Null stands for an uncropped image and compares equal to the unit rect (0, 0, 1, 1).
     */
    protected RectF cropRect;

    protected float backgroundRotation;

    protected boolean enabled;

    public TwoImage() {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; any change to one must be made
     * in both.
     */
    protected TwoImage(Parcel in) {
        id = in.readInt();
        path = in.readString();
        cachedPath = in.readString();
        uri = UiUtils.toUri(in.readString());
        // Entry 0 says whether a bundle array follows and entry 1 whether a crop rect follows; the
        // optional blocks are read only when flagged.
        boolean[] hasObjects = in.createBooleanArray();
        boolean hasBundles = hasObjects[0];
        boolean hasCropRect = hasObjects[1];

        if (hasBundles) {
            bundles = in.createTypedArray(Bundle.CREATOR);
        }

        if (hasCropRect) {
            cropRect = RectF.CREATOR.createFromParcel(in);
        }

        backgroundRotation = in.readFloat();
        version = in.readLong();
        latitude = in.readDouble();
        longitude = in.readDouble();
        // The flag is stored as the int 1 or 0.
        enabled = in.readInt() == 1;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.id);
        dest.writeString(this.path);
        dest.writeString(this.cachedPath);
        // An empty uri is written as a null string rather than its text.
        dest.writeString(UiUtils.isEmpty(this.uri) ? null : String.valueOf(this.uri));
        // hasBundles is false for an empty array too, so an empty array comes back as null after
        // unparceling.
        dest.writeBooleanArray(new boolean[]{hasBundles(), hasCropRect()});
        if (hasBundles()) {
            dest.writeTypedArray(bundles, 0);
        }

        if (hasCropRect()) {
            cropRect.writeToParcel(dest, flags);
        }

        dest.writeFloat(this.backgroundRotation);
        dest.writeLong(this.version);
        dest.writeDouble(this.latitude);
        dest.writeDouble(this.longitude);
        dest.writeInt(this.enabled ? 1 : 0);
    }

    public static final Parcelable.Creator<TwoImage> CREATOR = new TwoImageCreator();

    public int getId() {
        return id;
    }

    /**
     * True when the image is enabled and its bundle array is null or empty.
     */
    public boolean needsBundle() {
        return enabled && !hasBundles();
    }

    public boolean hasCropRect() {
        return cropRect != null;
    }

    public void setCropRect(RectF cropRect) {
        this.cropRect = cropRect;
    }

    @Override
    public Object clone() {
        return copyImage();
    }

    /**
     * Bundles go through cloneBundles and the crop rect is copied into a new RectF, so editing the
     * copy's crop does not change this image; localPath is not carried over.
     */
    public TwoImage copyImage() {
        TwoImage image = new TwoImage();

        image.setId(getId());
        image.setPath(getPath());
        image.setCachedPath(getCachedPath());
        image.setUri(getUri());
        image.setVersion(getVersion());
        image.setLatitude(getLatitude());
        image.setLongitude(getLongitude());
        image.setBundles(cloneBundles(getBundles()));
        image.setEnabled(enabled);
        image.setCropRect(getCropRect() == null ? null : new RectF(getCropRect()));
        image.setBackgroundRotation(getBackgroundRotation());

        return image;
    }

    /**
     * Takes only the cache path, uri and version; path, bundles, crop and rotation stay as they
     * are. A null source is ignored.
     */
    public void copyFrom(TwoImage image) {
        if (image != null) {
            setCachedPath(image.getCachedPath());
            setUri(image.getUri());
            setVersion(image.getVersion());
        }
    }

    /**
     * Inverse of rectToString: "0.1 0.2 0.9 0.8" gives left 0.1, top 0.2, right 0.9, bottom 0.8.
     * Null or empty text gives an all-zero rect, and fewer than four tokens throws
     * ArrayIndexOutOfBoundsException.
     */
    public static RectF parseRect(String rect) {
        RectF rectf = new RectF();
        if (!TextUtils.isEmpty(rect)) {
            String[] params = rect.split(" ");
            rectf.left = Float.valueOf(params[0]);
            rectf.top = Float.valueOf(params[1]);
            rectf.right = Float.valueOf(params[2]);
            rectf.bottom = Float.valueOf(params[3]);
        }
        return rectf;
    }

    public static String rectToString(RectF rect) {
        return rect == null ? null : (rect.left + " " + rect.top + " " + rect.right + " " + rect.bottom);
    }

    /**
     * Scans bundles from last to first, so uris come out in reverse bundle order. Only
     * CroppedImage bundles with a non-null image_uri contribute.
     */
    public static ArrayList<Uri> getCroppedImageUris(TwoImage twoImage) {
        final ArrayList<Uri> result = new ArrayList<>();

        if (twoImage.getBundles() != null) {
            for (int i = twoImage.getBundles().length - 1; i >= 0; i--) {
                final Bundle arg = twoImage.getBundles()[i];
                if (arg != null) {
                    // The class loader must be set before the StickerKind parcelable can be read
                    // back from the bundle.
                    arg.setClassLoader(StickerKind.class.getClassLoader());
                    if (arg.containsKey(StickerKind.EXTRA) &&
                            arg.getParcelable(StickerKind.EXTRA) instanceof StickerKind &&
                            arg.getParcelable(StickerKind.EXTRA) == StickerKind.CroppedImage) {
                        final Uri uri = arg.getParcelable("image_uri");
                        if (uri != null) result.add(uri);
                    }
                }
            }
        }

        return result;
    }

    /**
     * Two rects count as equal when both their horizontal edges and their vertical edges differ
     * by less than 0.001 in total on each axis.
     */
    public static boolean rectsEqual(RectF r1, RectF r2) {
        boolean equals;
        if (r1 == r2) {
            equals = true;
        } else if (r2 == null || r1 == null) {
            equals = false;
        } else {
            // The per-axis sums matter: left and right each off by 0.0006 add up to 0.0012, so the
            // rects are not equal even though each edge is within 0.001.
            equals = Math.abs(r1.left - r2.left) +
                    Math.abs(r1.right - r2.right) < 0.001
                    &&
                    Math.abs(r1.top - r2.top) +
                            Math.abs(r1.bottom - r2.bottom) < 0.001;
        }

        return equals;
    }

    private static final RectF UNIT_RECT = new RectF(0, 0, 1, 1);

    /**
     * When exactly one rect is null it is replaced by the unit rect, so a missing crop equals a
     * full-image crop; two nulls are equal through rectsEqual's identity check.
     */
    public static boolean rectsEqualWithDefault(RectF r1, RectF r2) {
        if ((r1 == null) ^ (r2 == null)) {
            // One is null, the other un-cropped
            if (r1 == null) {
                r1 = UNIT_RECT;
            } else {
                r2 = UNIT_RECT;
            }
        }

        return rectsEqual(r1, r2);
    }

    /**
     * Compares a fixed list of keys in a chain that stops at the first mismatch; keys not on the
     * list are ignored. The rectangle and crop values use the rectsEqual tolerance, and the other
     * keys use equals.
     */
    public static boolean bundlesEqual(Bundle b1, Bundle b2) {
        boolean equals;
        if (b1 == b2) {
            equals = true;
        } else if (b1 == null || b2 == null) {
            equals = false;
        } else {
            b1.setClassLoader(StickerKind.class.getClassLoader());
            b2.setClassLoader(StickerKind.class.getClassLoader());

            Object value = b1.get("rectangle");
            // If b1 holds no RectF here, the bundles match only when b2 has no rectangle either.
            equals = !(value instanceof RectF) ? b2.get("rectangle") == null
                    : rectsEqual((RectF) value, (RectF) b2.get("rectangle"));
            if (equals) {
                value = b1.get("rotation");
                equals = value == null ? b2.get("rotation") == null : value.equals(b2.get("rotation"));
            }
            if (equals) {
                value = b1.get("image_uri");
                equals = !(value instanceof Uri) ? b2.get("image_uri") == null : value.equals(b2.get("image_uri"));
            }
            if (equals) {
                value = b1.get("crop");
                equals = !(value instanceof RectF) ? b2.get("crop") == null
                        : rectsEqual((RectF) value, (RectF) b2.get("crop"));
            }
            if (equals) {
                value = b1.get("frame");
                equals = value == null ? b2.get("frame") == null : value.equals(b2.get("frame"));
            }
            if (equals) {
                value = b1.get(StickerKind.EXTRA);
                equals = value == null ? b2.get(StickerKind.EXTRA) == null : value.equals(b2.get(StickerKind.EXTRA));
            }
            if (equals) {
                value = b1.get("text");
                equals = value == null ? b2.get("text") == null : value.equals(b2.get("text"));
            }
            if (equals) {
                value = b1.get("text_color");
                equals = value == null ? b2.get("text_color") == null : value.equals(b2.get("text_color"));
            }
            if (equals) {
                value = b1.get("assets_typeface_id");
                equals = value == null ? b2.get("assets_typeface_id") == null
                        : value.equals(b2.get("assets_typeface_id"));
            }
        }

        return equals;
    }

    /**
     * Element by element and order-sensitive, so equal lengths are required. Two null arrays are
     * caught by the identity test, and null slots match only null slots.
     */
    public static boolean bundleArraysEqual(Bundle[] b1, Bundle[] b2) {
        boolean equals;
        if (b1 == b2) {
            equals = true;
        } else if (b1 == null || b2 == null || b1.length != b2.length) {
            equals = false;
        } else {
            equals = true;
            for (int i = 0; i < b1.length; i++) {
                Bundle bundle1 = b1[i];
                Bundle bundle2 = b2[i];
                if (!(bundle1 == null ? bundle2 == null : bundlesEqual(bundle1, bundle2))) {
                    equals = false;
                    break;
                }
            }
        }

        return equals;
    }

    /**
     * Bundle.clone copies the mappings but not the values, so the crop RectF is replaced with a
     * fresh copy; other values, rectangle included, remain shared with the source bundle.
     */
    public static Bundle[] cloneBundles(Bundle[] srcBundles) {
        Bundle[] result = null;

        if (srcBundles != null) {
            result = new Bundle[srcBundles.length];

            for (int i = 0; i < srcBundles.length; i++) {
                result[i] = srcBundles[i] == null ? null : (Bundle) srcBundles[i].clone();
                if (result[i] != null) {
                    result[i].setClassLoader(StickerKind.class.getClassLoader());
                    final Object crop = result[i].get("crop");
                    if (crop instanceof RectF) {
                        result[i].putParcelable("crop", new RectF((RectF) crop));
                    }
                }
            }

        }

        return result;
    }

    /**
     * The backward scan makes this the last CroppedImage bundle in the array, or null if there is
     * none.
     */
    public Bundle getCroppedBundle() {
        if (getBundles() != null) {
            for (int i = getBundles().length - 1; i >= 0; i--) {
                final Bundle arg = getBundles()[i];
                if (arg != null) {
                    arg.setClassLoader(StickerKind.class.getClassLoader());
                    if (arg.containsKey(StickerKind.EXTRA) &&
                            arg.getParcelable(StickerKind.EXTRA) instanceof StickerKind &&
                            arg.getParcelable(StickerKind.EXTRA) == StickerKind.CroppedImage) {
                        return arg;
                    }
                }
            }
        }

        return null;
    }

    /**
     * Places a default square centred at (0.3, 0.5), with half-size scale / 2 when scale is in (0,
     * 1] and 0.15 otherwise. For example, scale -1 gives (0.15, 0.35, 0.45, 0.65); if a cropped
     * bundle already has that rectangle, both centres move up by 0.1, giving (0.25, 0.45, 0.55,
     * 0.75), and the check runs again.
     */
    private RectF computeCropRect(float scale) {
        float halfSize;
        float heightCenter;
        float widthCenter;

        if (scale > 0 && scale <= 1) {
            halfSize = scale / 2;
        } else {
            halfSize = 0.15f;
        }

        widthCenter = 0.3f;
        heightCenter = 0.5f;

        if (getBundles() != null) {
            for (int i = getBundles().length - 1; i >= 0; i--) {
                final Bundle arg = getBundles()[i];
                if (arg != null) {
                    arg.setClassLoader(StickerKind.class.getClassLoader());
                    if (arg.containsKey(StickerKind.EXTRA) &&
                            arg.getParcelable(StickerKind.EXTRA) instanceof StickerKind &&
                            arg.getParcelable(StickerKind.EXTRA) == StickerKind.CroppedImage) {
                        final Object existingRect = arg.get("rectangle");
                        // The rect is shifted whenever any cropped bundle already has a rect at
                        // the same place, using the same both-axes test as rectsEqual.
                        if (existingRect instanceof RectF && (Math.abs(((RectF) existingRect).left - (widthCenter - halfSize)) +
                                Math.abs(((RectF) existingRect).right - (widthCenter + halfSize)) < 0.001
                                &&
                                Math.abs(((RectF) existingRect).top - (heightCenter - halfSize)) +
                                        Math.abs(((RectF) existingRect).bottom - (heightCenter + halfSize)) < 0.001)) {
                            // shift the new rect and restart the scan
                            widthCenter += 0.1;
                            heightCenter += 0.1;
                            // Setting i to the length makes the loop's decrement start over from
                            // the last bundle, so the shifted rect is checked against every bundle
                            // again.
                            i = getBundles().length;
                        }
                    }
                }
            }
        }

        return new RectF(widthCenter - halfSize, heightCenter - halfSize, widthCenter + halfSize, heightCenter + halfSize);
    }

    public String getLocalPath() {
        return localPath == null ? getUriPath() : localPath;
    }

    /**
     * Null when there is no cropped bundle or that bundle has no image_uri.
     */
    private String getUriPath() {
        final Bundle bundle = getCroppedBundle();
        return bundle != null ? bundle.getParcelable("image_uri") != null ?
                bundle.getParcelable("image_uri").toString().replace("file://", "")
                : null
                : null;
    }

    public void setId(int id) {
        this.id = id;
    }

    public double getLongitude() {
        return longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public Bundle[] getBundles() {
        return bundles;
    }

    public void setBundles(Bundle[] bundles) {
        this.bundles = bundles;
    }

    public String[] diffImagePaths(TwoImage snapshot) {
        boolean pathUnused;
        boolean hasUnusedImages;
        ArrayList<Uri> cropped;

        if (snapshot != null) {
            pathUnused = snapshot.getPath() != null && !snapshot.getPath().equals(getPath()) && !snapshot.getPath().equals(getCachedPath());

            if (!(cropped = TwoImage.getCroppedImageUris(snapshot)).isEmpty()) {
                cropped.removeAll(TwoImage.getCroppedImageUris(this));
            }

            hasUnusedImages = !cropped.isEmpty();

            if (pathUnused || hasUnusedImages) {
                // The cropped paths fill the front of the array and the snapshot path, when
                // included, takes the last slot.
                String[] result = new String[(pathUnused ? 1 : 0) + cropped.size()];
                for (int i = 0; i < cropped.size(); i++) {
                    result[i] = cropped.get(i).toString().replace("file://", "");
                }

                if (pathUnused) {
                    result[result.length - 1] = snapshot.getPath();
                }

                return result;
            }
        }

        return null;
    }

    public void setLocalPath(String path) {
        this.localPath = path;

        Bundle croppedBundle = getCroppedBundle();
        if (croppedBundle != null) {
            Uri uri = path != null ? Uri.parse("file://" + path) : null;
            croppedBundle.putParcelable("image_uri", uri);
        }
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setVersion(long version) {
        this.version = version;
    }

    public void setBackgroundRotation(float backgroundRotation) {
        this.backgroundRotation = backgroundRotation;
    }

    public float getBackgroundRotation() {
        return backgroundRotation;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * Adds a bundle only when no CroppedImage bundle exists, so repeated calls do not add
     * duplicates.
     */
    public void ensureCroppedBundle(Context context) {
        if (getCroppedBundle() == null) {
            Bundle bundle = new Bundle();
            // Added after any existing bundles, which are kept.
            initBundle(context, bundle, StickerKind.CroppedImage);

            addBundle(bundle);
        }
    }

    public void initBundle(Context context, Bundle bundle, StickerKind stickerKind) {
        initBundleForKind(context, bundle, stickerKind, -1);
    }

    /**
     * The default rect comes from computeCropRect, which avoids the rectangles of existing cropped
     * bundles. CroppedImage bundles also get the default frame and a crop covering the whole
     * image.
     */
    public void initBundleForKind(Context context, Bundle bundle, StickerKind stickerKind, float scale) {
        StickerBundleHelper.putStickerDefaults(bundle, stickerKind, computeCropRect(scale), 10.0f);
        if (stickerKind == StickerKind.CroppedImage) {
            bundle.putParcelable("frame", FrameUtils.getDefaultFrame(context));
            // set default crop rect to the full image
            bundle.putParcelable("crop", new RectF(0, 0, 1, 1));
        }
    }

    /**
     * An empty array counts the same as no bundles.
     */
    public boolean hasBundles() {
        return bundles != null && bundles.length > 0;
    }

    /**
     * Judges the source by cached path and uri only, unlike equals, which compares path, crop,
     * rotation and bundles.
     */
    public boolean isSameSource(TwoImage image) {
        if (this == image) return true;
        if (image == null) return false;

        if (cachedPath != null ? !cachedPath.equals(image.cachedPath) : image.cachedPath != null)
            return false;
        if (uri != null ? !uri.equals(image.uri) : image.uri != null) return false;

        return true;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Compares exact classes, so an instance of a subclass is never equal to a plain TwoImage.
        if (o == null || getClass() != o.getClass()) return false;

        TwoImage twoImage = (TwoImage) o;

        if (path != null ? !path.equals(twoImage.path) : twoImage.path != null) return false;

        // The uri, cached path, version, latitude, longitude and enabled state do not take part in
        // equality.
        return rectsEqualWithDefault(cropRect, twoImage.cropRect)
                && backgroundRotation == twoImage.backgroundRotation
                && bundleArraysEqual(bundles, twoImage.bundles);

    }

    public void setUri(Uri uri) {
        this.uri = uri;
    }

    public long getVersion() {
        return version;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public RectF getCropRect() {
        return cropRect;
    }

    /**
     * Appends by building a new array one longer, so code still holding the old array does not see
     * the new bundle.
     */
    public void addBundle(Bundle bundle) {
        if (this.bundles == null || this.bundles.length == 0) {
            this.bundles = new Bundle[]{bundle};
        } else {
            Bundle[] newBundles = new Bundle[this.bundles.length + 1];
            System.arraycopy(bundles, 0, newBundles, 0, this.bundles.length);
            newBundles[newBundles.length - 1] = bundle;
            this.bundles = newBundles;
        }
    }

    /**
     * Requires both the source path and the local path to name files that exist on disk.
     */
    public boolean isReady() {
        return getPath() != null
                && new File(getPath()).exists()
                && getLocalPath() != null
                && new File(getLocalPath()).exists();
    }

    public boolean cachedFileExists() {
        return cachedPath != null && new File(cachedPath).exists();
    }

    public boolean hasCachedPath() {
        return !TextUtils.isEmpty(cachedPath);
    }

    public boolean hasPath() {
        return path != null && path.length() > 0;
    }

    /**
     * Valid when a cached path is set and either no source path exists or the cached path equals
     * it, which is the state setPathAndCache produces.
     */
    public boolean isCacheValid() {
        return hasCachedPath() && (getPath() == null || getCachedPath().equals(getPath()));
    }

    public Uri getUri() {
        return uri;
    }

    public String getCachedPath() {
        return cachedPath;
    }

    public void setCachedPath(String cachedPath) {
        this.cachedPath = cachedPath;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public void setPathAndCache(String path) {
        this.path = path;
        this.cachedPath = path;
    }

    /**
     * For example, 3 becomes 4, while 0 stays 0.
     */
    public void incrementVersion() {
        if (version != 0) {
            version++;
        }
    }

    /**
     * True only when the paths match (two nulls count as a match) and every cropped uri of the
     * snapshot is also present here; a null snapshot gives false.
     */
    public boolean containsImagesOf(TwoImage snapshot) {
        boolean contains = false;

        if (snapshot != null) {
            boolean pathDiffers = getPath() == null ? snapshot.getPath() != null : !getPath().equals(snapshot.getPath());
            if (!pathDiffers) {
                contains = getCroppedImageUris(this).containsAll(getCroppedImageUris(snapshot));
            }
        }

        return contains;
    }

}
