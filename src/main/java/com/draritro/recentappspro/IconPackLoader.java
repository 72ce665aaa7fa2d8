/*
 * Loads an installed icon pack's appfilter theme and uses it to produce themed launcher icons. The
 * constructor stores the pack's package name and parses appfilter at once, which fills the
 * component-to-drawable map and the background list and sets the mask, overlay and scale fields;
 * getIconForPackage later reads that state. A package's icon is resolved first through the map,
 * then through a pack drawable named after its launch component, and otherwise by compositing the
 * default icon onto a random pack background. applyShapeMask works apart from the pack: it clips
 * an icon to one of the app's own shape drawables, passed through AppUtils.applyColorFilter with
 * the application's layer color.
 */
package com.draritro.recentappspro;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Random;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class IconPackLoader
{
    // Context passed in by the caller
    Context context;

    // False by default, true if the icon pack package can be launched
    boolean hasIconPack = false;

    // The app's own resources
    Resources ownResources;

    // Resources of the icon pack
    Resources packResources;

    // Package name of the icon pack
    String packageName;

    // A collection of <iconpack intent, icon resource> mappings
    private HashMap<String, String> iconMappings = new HashMap<>();

    // A list of icon pack backgrounds
    private List<Bitmap> backgrounds = new ArrayList<>();

    // A mask to apply on backgrounds
    private Bitmap maskBitmap = null;

    // A texture over app icons
    private Bitmap uponBitmap = null;

    // The relative size of the original app icon
    private float scaleFactor = 1f;

    /**
     * hasIconPack stays false unless AppUtils.hasLauncherIntent accepts packageName, and while it
     * is false getIconForPackage hands back the default icon unchanged.
     */
    IconPackLoader(Context context, String packageName)
    {
        this.context = context;
        this.packageName = packageName;
        // applyShapeMask reads its shape drawables from these resources, not from the pack, so it
        // works even when no icon pack is set.
        this.ownResources = context.getResources();

        // All parsed state is filled here, before any icon is requested, so building a loader is
        // the costly step and the way a new pack takes effect.
        loadAppFilter(context);
    }

    /**
     * Returns null when the name has no drawable in the pack (id 0) or when the drawable is not a
     * BitmapDrawable, such as a vector or layer drawable; callers treat null as "use the
     * fallback". It needs packResources, which only loadAppFilter sets.
     */
    private Bitmap loadDrawable(String resource)
    {
        int id = packResources.getIdentifier(resource, "drawable", packageName);

        if (id > 0)
        {
            Drawable result;
            result = packResources.getDrawable(id);

            if (result instanceof BitmapDrawable)
            {
                return ((BitmapDrawable) result).getBitmap();
            }
        }

        return null;
    }

    /**
     * Builds a themed icon on a background-sized canvas in fixed order: background, centered icon,
     * cut by mask (or by the background's own alpha), then the iconupon overlay. With no iconback
     * bitmaps the icon is returned as is, so mask and overlay are not applied either.
     */
    private Bitmap wrapWithRandomBackground(String packageName, Bitmap icon)
    {
        if (backgrounds.size() == 0)
        {
            return icon;
        }

        // A new random pick on every call means the same app can get a different background each
        // time its icon is built.
        Random random = new Random();

        // Pick a random background
        int randomNumber = random.nextInt(backgrounds.size());

        // Load the bitmap
        Bitmap backgroundImage = backgrounds.get(randomNumber);

        // The result always has the chosen background's size, whatever the size of the incoming
        // icon.
        Bitmap outputBitmap = Bitmap.createBitmap(
                backgroundImage.getWidth(),
                backgroundImage.getHeight(),
                Bitmap.Config.ARGB_8888
        );
        Canvas c = new Canvas(outputBitmap);
        Bitmap originalIcon;
        Bitmap mutableMask;
        // Icons that fit are copied at their own size, and scaleFactor is then ignored; only
        // larger icons are scaled, to background size times scaleFactor. Example: a 192x192
        // background, factor 0.75 and a 256x256 icon give a 144x144 icon drawn at offset
        // (192-144)/2 = 24.
        if (icon.getWidth() <= backgroundImage.getWidth() && icon.getHeight() <= backgroundImage.getHeight())
        {
            originalIcon = Bitmap.createBitmap(icon);
        }
        else
        {
            originalIcon = Bitmap.createScaledBitmap(
                    icon,
                    (int) (backgroundImage.getWidth() * scaleFactor),
                    (int) (backgroundImage.getHeight() * scaleFactor),
                    false);
        }

        // The background goes first so that the icon and the mask pass below act on top of it.
        c.drawBitmap(backgroundImage, 0, 0, null);

        // The mask is drawn unscaled at 0,0 into a background-sized bitmap; DST_OUT then clears
        // every canvas pixel, background and icon alike, where the mask is opaque and keeps those
        // where it is transparent.
        if (maskBitmap != null)
        {
            mutableMask = Bitmap.createBitmap(
                    backgroundImage.getWidth(),
                    backgroundImage.getHeight(),
                    Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(mutableMask);

            canvas.drawBitmap(maskBitmap, 0, 0, new Paint());

            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));

            c.drawBitmap(originalIcon,
                    (backgroundImage.getWidth() - originalIcon.getWidth()) / 2,
                    (backgroundImage.getHeight() - originalIcon.getHeight()) / 2,
                    null);
            c.drawBitmap(mutableMask, 0, 0, paint);

            paint.setXfermode(null);
        }
        else
        {
            // Without a mask the background itself serves as the mask: DST_IN keeps canvas pixels
            // only where the background is opaque, clipping the icon to the background's shape.
            mutableMask = Bitmap.createBitmap(
                    backgroundImage.getWidth(),
                    backgroundImage.getHeight(),
                    Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(mutableMask);

            canvas.drawBitmap(backgroundImage, 0, 0, new Paint());

            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));

            c.drawBitmap(originalIcon,
                    (backgroundImage.getWidth() - originalIcon.getWidth()) / 2,
                    (backgroundImage.getHeight() - originalIcon.getHeight()) / 2,
                    null);
            c.drawBitmap(mutableMask, 0, 0, paint);

            paint.setXfermode(null);
        }

        // The overlay is drawn last and uncut, at the top-left corner, so it sits over both icon
        // and background.
        if (uponBitmap!=null)
        {
            c.drawBitmap(uponBitmap,
                    0,
                    0,
                    null);
        }

        return outputBitmap;
    }

    /**
     * shape is a drawable resource id from the app's own resources. The layer reads
     * myApplication.layerColor at call time, so a color change applies to the next icon built.
     */
    public Bitmap applyShapeMask(Bitmap icon, int shape) {
        Bitmap backgroundImage;
        backgroundImage = AppUtils.drawableToBitmap(ownResources.getDrawable(shape));

        backgroundImage = AppUtils.applyColorFilter(backgroundImage,myApplication.layerColor);


        Bitmap outputBitmap = Bitmap.createBitmap(
                backgroundImage.getWidth(),
                backgroundImage.getHeight(),
                Bitmap.Config.ARGB_8888
        );
        Canvas c = new Canvas(outputBitmap);
        c.drawBitmap(backgroundImage, 0, 0, null);
        Bitmap originalIcon;
        Bitmap mutableMask;
        // The margin is 20% of the width in integer math, and it shrinks height as well as width.
        // Example: a 100x100 shape gives margin 20, so an oversized icon is scaled to 80x80 and
        // drawn at offset 10; icons already within 100x100 are not resized.
        int margin = backgroundImage.getWidth() * 20/100;
        if (icon.getWidth() <= backgroundImage.getWidth() && icon.getHeight() <= backgroundImage.getHeight())
        {
            originalIcon = Bitmap.createBitmap(icon);
        }
        else
        {
            originalIcon = Bitmap.createScaledBitmap(
                    icon,
                    (backgroundImage.getWidth() - margin),
                    (backgroundImage.getHeight() - margin),
                    false);
        }

        // Create bitmap to hold mask with same size as background
        mutableMask = Bitmap.createBitmap(
                backgroundImage.getWidth(),
                backgroundImage.getHeight(),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(mutableMask);

        // The colored shape is copied into the mask; DST_IN below keeps only the pixels inside the
        // shape's alpha, cropping both layer and icon to the shape.
        canvas.drawBitmap(backgroundImage, 0, 0, new Paint());

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));

        c.drawBitmap(originalIcon,
                (backgroundImage.getWidth() - originalIcon.getWidth()) / 2,
                (backgroundImage.getHeight() - originalIcon.getHeight()) / 2,
                null);
        c.drawBitmap(mutableMask, 0, 0, paint);

        paint.setXfermode(null);

        return outputBitmap;
    }


    /**
     * packageName here is the app being themed, not the icon pack held in the field of the same
     * name. Order: appfilter mapping, then a pack drawable named after the launch component, then
     * the wrapped default icon.
     */
    public Bitmap getIconForPackage(String packageName, Bitmap defaultIcon)
    {
        // Set below to ComponentName.toString() of the launch intent, in the form
        // ComponentInfo{package/class}, which must equal an appfilter item's component attribute
        // exactly. It stays empty when the package has no launch intent, so the map then only hits
        // an item whose component is empty.
        String intentAsString = "";
        int id;

        // If no icon pack has been set, return the default icon
        if (!hasIconPack)
        {
            return defaultIcon;
        }

        // Generate an intent using the package name
        Intent intent = myApplication.packageManager.getLaunchIntentForPackage(packageName);

        // Handle possible NPE
        if (intent != null)
        {
            // Get the intent as string so we can look it up in the mapping
            intentAsString = intent.getComponent().toString();
        }

        // Look up the resource name in the mapping

        String res = iconMappings.get(intentAsString);

        // A null value here also covers an appfilter item that had a component but no drawable
        // attribute, so such an item falls through to the name lookup below.
        if (res != null)
        {
            // Get the resource ID specified in AppFilter
            Bitmap mappedIcon = loadDrawable(res);

            // A mapped name that does not load as a bitmap yields the wrapped default icon, not
            // the bare one.
            if (mappedIcon == null)
            {
                mappedIcon = wrapWithRandomBackground(packageName, defaultIcon);
            }

            return mappedIcon;
        }

        // Not specified in AppFilter, let's see if it's in the drawable folder
        if (intentAsString != null)
        {
            // Example: ComponentInfo{com.foo/com.foo.Main} gives com_foo_com_foo_main after
            // lowercasing in the default locale and replacing dots and slashes. For an empty
            // string indexOf gives -1, so start is 0 and end is -1.
            int start = intentAsString.indexOf("{") + 1;
            int end = intentAsString.indexOf("}", start);

            // end > start fails for the empty string or for braces with nothing between them, and
            // those cases go straight to the wrapped default.
            if (end > start)
            {
                // Get the icon name from the nearby occurance of the package name
                String iconResource = intentAsString.substring(start, end).
                        toLowerCase(Locale.getDefault()).
                        replace(".", "_").
                        replace("/", "_");

                // Get the resource ID if it exists
                id = packResources.getIdentifier(iconResource, "drawable", this.packageName);

                if (id > 0)
                {
                    // A drawable there that does not load as a bitmap falls back to the wrapped
                    // default, as a mapped one does.
                    Bitmap drawn = loadDrawable(iconResource);
                    return drawn != null ? drawn : wrapWithRandomBackground(packageName, defaultIcon);
                }
                else
                {
                    return wrapWithRandomBackground(packageName, defaultIcon);
                }
            }
            else
            {
                return wrapWithRandomBackground(packageName, defaultIcon);
            }
        }

        return wrapWithRandomBackground(packageName, defaultIcon);
    }

    /**
     * Reads appfilter from the pack's res/xml first and from its assets only when that is missing.
     * hasIconPack is set before the pack resources are fetched, so it stays true whatever the
     * parse outcome. Nothing is cleared first: calling this again appends to backgrounds and keeps
     * mappings already present.
     */
    public void loadAppFilter(Context context)
    {
        // The parser to read out the appfilter.xml file
        XmlPullParser xpp = null;

        // Get the package manager
        PackageManager pm = context.getPackageManager();

        // Make sure the icon pack is installed
        if (AppUtils.hasLauncherIntent(context, packageName))
        {
            hasIconPack = true;

            InputStream appfilterInputStream = null;

            try
            {
                // Get the resources of the icon pack
                packResources = pm.getResourcesForApplication(packageName);

                // Look up appfilter.xml in the icon pack
                int appfilterID = packResources.getIdentifier("appfilter", "xml", packageName);

                // If there is an appfilter.xml in the icon pack
                if (appfilterID > 0)
                {
                    // Initiate the parser
                    xpp = packResources.getXml(appfilterID);
                }
                else
                {
                    try
                    {
                        // Fetch the appfilter.xml in the assets folder
                        appfilterInputStream = packResources.getAssets().open("appfilter.xml");

                        // Initiate the parser factory
                        XmlPullParserFactory factory = XmlPullParserFactory.newInstance();

                        // Perform awareness about name spaces
                        factory.setNamespaceAware(true);

                        // Set the parser
                        xpp = factory.newPullParser();

                        // Specify the input and its encoding
                        xpp.setInput(appfilterInputStream, "utf-8");
                    }
                    catch (IOException i)
                    {
                        // No appfilter.xml in the assets: nothing to parse
                    }
                }

                if (xpp != null)
                {
                    // Only START_TAG events are handled; every value comes from attributes, so
                    // text content and end tags are ignored.
                    for (int eventType = xpp.getEventType(); eventType != XmlPullParser.END_DOCUMENT; eventType = xpp.next())
                    {
                        if (eventType == XmlPullParser.START_TAG)
                        {
                            if (xpp.getName().equals("iconback"))
                            {
                                // Every attribute whose name starts with img (img1, img2 and so
                                // on) adds one background; names that fail to load are skipped, so
                                // the list may be shorter than the attribute count.
                                for (int i = 0; i < xpp.getAttributeCount(); i++)
                                {
                                    if (xpp.getAttributeName(i).startsWith("img"))
                                    {
                                        String drawableName = xpp.getAttributeValue(i);

                                        Bitmap iconback = loadDrawable(drawableName);

                                        if (iconback != null)
                                        {
                                            backgrounds.add(iconback);
                                        }
                                    }
                                }
                            }
                            else if (xpp.getName().equals("iconmask"))
                            {
                                // iconmask and iconupon read only their first attribute and only
                                // when it is named img1; a later tag of the same kind overwrites
                                // the earlier bitmap, possibly with null.
                                if (xpp.getAttributeCount() > 0
                                        && xpp.getAttributeName(0).equals("img1"))
                                {
                                    String drawableName = xpp.getAttributeValue(0);

                                    maskBitmap = loadDrawable(drawableName);
                                }
                            }
                            else if (xpp.getName().equals("iconupon"))
                            {
                                if (xpp.getAttributeCount() > 0
                                        && xpp.getAttributeName(0).equals("img1"))
                                {
                                    String drawableName = xpp.getAttributeValue(0);

                                    uponBitmap = loadDrawable(drawableName);
                                }
                            }
                            else if (xpp.getName().equals("scale"))
                            {
                                if (xpp.getAttributeCount() > 0
                                        && xpp.getAttributeName(0).equals("factor"))
                                {
                                    // A non-numeric factor raises NumberFormatException, which
                                    // none of the catch clauses below handle, so it leaves
                                    // loadAppFilter and the constructor after the finally block
                                    // runs.
                                    scaleFactor = Float.valueOf(xpp.getAttributeValue(0));
                                }
                            }
                            else if (xpp.getName().equals("item"))
                            {
                                // Both start null, so an item lacking either attribute is stored
                                // with a null key or value; HashMap accepts both.
                                String componentName = null;
                                String drawableName = null;

                                // Look for the component/drawable attributes
                                for (int i = 0; i < xpp.getAttributeCount(); i++)
                                {
                                    if (xpp.getAttributeName(i).equals("component"))
                                    {
                                        componentName = xpp.getAttributeValue(i);
                                    }
                                    else if (xpp.getAttributeName(i).equals("drawable"))
                                    {
                                        drawableName = xpp.getAttributeValue(i);
                                    }
                                }

                                // Add it to the mapping
                                if (!iconMappings.containsKey(componentName))
                                {
                                    // For a duplicate component the first item wins and later ones
                                    // are ignored.
                                    iconMappings.put(componentName, drawableName);
                                }
                            }
                        }
                    }
                }
            }
            catch (PackageManager.NameNotFoundException | XmlPullParserException n)
            {
            }
            catch (IOException e)
            {
                // IOException here comes from reading the assets stream during xpp.next(); the
                // entries parsed before it stay in place.
                e.printStackTrace();
            }
            finally
            {
                // The res/xml parser and the assets stream are released however parsing ended.
                if (xpp instanceof XmlResourceParser)
                {
                    ((XmlResourceParser) xpp).close();
                }
                try
                {
                    if (appfilterInputStream != null) appfilterInputStream.close();
                }
                catch (IOException e)
                {
                }
            }
        }
    }
}
