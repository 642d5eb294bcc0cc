package io.galvafen.telnetia.template;

import android.util.SparseArray;
import android.view.View;

import io.galvafen.telnetia.R;
import io.galvafen.telnetia.entity.Attrvalue;
import io.galvafen.telnetia.entity.Goods;
import io.galvafen.telnetia.entity.InPage;
import io.galvafen.telnetia.entity.Skus;
import io.galvafen.telnetia.entity.TemplateInfo;
import io.galvafen.telnetia.entity.UserPhoto;
import io.galvafen.telnetia.util.TelnetiaUtils;
import io.galvafen.library.util.NumberUtils;
import io.galvafen.library.util.StringUtils;
import io.galvafen.library.util.log.Logger;
import io.galvafen.library.util.log.LoggerFactory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PhotoBookTpl {
    private static final Logger LOG = LoggerFactory.getLogger(PhotoBookTpl.class);

    /**
     * Result holder for calculatePhotosSupport: the fewest and the most photos that the page-count
     * range allows.
     */
    public static class PageSupport{
        public int minPhotos;
        public int maxPhotos;
    }

    /**
     * Multiplies the page bounds by the smallest and largest picture count among the inner pages.
     * Example: pages with 1 and 2 pictures and 20 to 40 pages give 20 to 80 photos. An empty list
     * yields 1 for both counts, and because maxPicCount starts at 1, the maximum is at least
     * maxPageCount.
     */
    public static PageSupport calculatePhotosSupport(List<InPage> allInPageContents, int minPageCount, int maxPageCount) {
        int minPicCount = allInPageContents.isEmpty() ? 1 : Integer.MAX_VALUE;
        int maxPicCount = 1;
        for (InPage inPage : allInPageContents) {
            int pics = inPage.getPics();
            if (minPicCount  > pics)
                minPicCount = pics ;
            if (maxPicCount  < pics)
                maxPicCount = pics ;
        }
        PageSupport pageSupport = new PageSupport();
        pageSupport.minPhotos = minPageCount * minPicCount ;
        pageSupport.maxPhotos = maxPageCount * maxPicCount;
        return pageSupport;
    }

    /**
     * Finds the first attrvalue, in the map's iteration order, whose min-to-max photo range
     * contains photosNum, then compares its properties numerically with each SKU's properties. The
     * SKU loop does not break, so the last matching SKU wins, and null is returned when none
     * matches.
     */
    public static Skus calculateSkusByPhotos(Map<String, Attrvalue> attrvalueMap, int photosNum, List<Skus> skusList){
        int maxNumbers;
        int minNumbers;
        String userPropertiesNumber = null;
        for (Iterator iterator = attrvalueMap.keySet().iterator(); iterator.hasNext(); ) {
            String key = (String) iterator.next();
            Attrvalue attrvalue = attrvalueMap.get(key);
            maxNumbers = attrvalue.getMaxPhotos();
            minNumbers = attrvalue.getMinPhotos();
            if(photosNum <= maxNumbers && photosNum >= minNumbers){
                userPropertiesNumber = attrvalue.getProperties();
                break;
            }
        }
        Skus chosedSkusItem = null;
        for(Iterator iterator = skusList.iterator(); iterator.hasNext();){
            Skus skus = (Skus) iterator.next();
            if(NumberUtils.toInt(skus.getProperties()) == NumberUtils.toInt(userPropertiesNumber)){
                chosedSkusItem = skus;
            }
        }
        return chosedSkusItem;
    }


    public static List<InPage> calculateInPageContents(Goods mGoods, List<InPage> allInPageContents, List<UserPhoto> photoList, int flyPageNumber, TemplateInfo templateInfo){
        // Goods id 418 uses the strict pairing of calculateInPageContents1; every other goods id
        // uses the general algorithm.
        if(StringUtils.equals("418",mGoods.getGoodsId())){
            return calculateInPageContents1(allInPageContents, photoList, flyPageNumber, templateInfo);
        } else {
            return calculateInPageContents(allInPageContents, photoList, flyPageNumber, templateInfo);
        }
    }

    /**
     * Pairs photos in order: indices 0 and 1 share the first page, 2 and 3 share the second, and
     * so on. Two horizontals get the template keyed 22, two verticals get 12, and a mixed pair
     * gets 32, so those layouts must exist or initInPage receives null. Pages are added only for
     * complete pairs.
     */
    public static List<InPage> calculateInPageContents1(List<InPage> allInPageContents, List<UserPhoto> photoList, int flyPageNumber, TemplateInfo templateInfo){
        Map<String, Attrvalue> attrvalueMap = templateInfo.getAttrvalue();
        float photoKindParams = templateInfo.getImagesProportion();
        if(photoKindParams == 0)
            photoKindParams = 1f;
        List<InPage> results = new LinkedList<InPage>();
        SparseArray<InPage> picVisKinds = new SparseArray<InPage>();
        for (Iterator iterator = allInPageContents.iterator(); iterator.hasNext(); ) {
            InPage inPage = (InPage) iterator.next();
            // The key is layout times ten plus picture count, so layout 2 with 2 pictures gives
            // 22. Templates that share a key overwrite each other, and the last one is kept.
            int key = Integer.valueOf(inPage.getInpageLayout()) * 10 + inPage.getPics();
            picVisKinds.put(key, inPage);
        }

        for (Iterator iterator1 = photoList.iterator(); iterator1.hasNext(); ) {
            UserPhoto userPhoto = (UserPhoto) iterator1.next();
            if(StringUtils.isNotEmpty(userPhoto.getExifInfo().getTAG_ORIENTATION())){
                // EXIF orientations 6 and 8 mean the image is stored rotated by 90 degrees, so its
                // width and height are read the other way round when classifying it.
                if(Integer.valueOf(userPhoto.getExifInfo().getTAG_ORIENTATION()) == 6 || Integer.valueOf(userPhoto.getExifInfo().getTAG_ORIENTATION()) == 8){
                    setOrientation(userPhoto, photoKindParams, true);
                } else {
                    setOrientation(userPhoto, photoKindParams, false);
                }
            } else {
                setOrientation(userPhoto, photoKindParams, false);
            }
        }

        SparseArray<InPage> photosMap = new SparseArray<InPage>();
        int size = photoList.size();
        for(int i=0; i<size; i++, i++) {
            UserPhoto userPhoto = photoList.get(i);
            if(i+1 < size) {
                UserPhoto userPhotoNext = photoList.get(i + 1);
                if(userPhoto.isHorizontal() == userPhotoNext.isHorizontal()) {
                    if(userPhoto.isHorizontal()) {
                        results.add(initInPage(picVisKinds.get(22)));
                    } else {
                        results.add(initInPage(picVisKinds.get(12)));
                    }
                } else {
                    results.add(initInPage(picVisKinds.get(32)));
                }
                // The page for the pair starting at i sits at index i/2; for example, photos 4 and
                // 5 fill the third page.
                processElementsDoublePhoto(results.get(i/2), photoList.get(i), photoList.get(i+1));
            }
        }

        return results;
    }




    /**
     * Builds one page per photo, then merges neighbouring photos onto two-photo pages so the page
     * count moves toward the target taken from the matching attrvalue. Merge positions are chosen
     * at random.
     */
    public static List<InPage> calculateInPageContents(List<InPage> allInPageContents, List<UserPhoto> photoList, int flyPageNumber, TemplateInfo templateInfo){
        Map<String, Attrvalue> attrvalueMap = templateInfo.getAttrvalue();
        int maxNumbers;
        int minNumbers;
        float photoKindParams = templateInfo.getImagesProportion();
        if(photoKindParams == 0)
            photoKindParams = 1f;
        List<InPage> results = new LinkedList<InPage>();
        int pageSize = photoList.size();
        int minPage = -1;
        for (Iterator iterator = attrvalueMap.keySet().iterator(); iterator.hasNext(); ) {
            String key = (String) iterator.next();
            maxNumbers = attrvalueMap.get(key).getMaxPhotos();
            minNumbers = attrvalueMap.get(key).getMinPhotos();
            if (pageSize >= minNumbers && pageSize <= maxNumbers) {
                // The target page count is the first matching range's properties value minus the
                // fly pages. Example: 30 photos, a 20 to 40 range with properties 24, and 2 fly
                // pages give minPage 22, so 8 pairs must be merged. With no matching range,
                // minPage stays -1.
                minPage = Integer.valueOf(attrvalueMap.get(key).getProperties()) - flyPageNumber;
                break;
            }
        }
        SparseArray<InPage> picVisKinds = new SparseArray<InPage>();
        for (Iterator iterator = allInPageContents.iterator(); iterator.hasNext(); ) {
            InPage inPage = (InPage) iterator.next();
            int key = Integer.valueOf(inPage.getInpageLayout()) * 10 + inPage.getPics();
            picVisKinds.put(key, inPage);
        }

        // one image many page
        if(picVisKinds.size() == 1) {
            // With a single template kind, goods 409 places all photos on one page in element
            // order; otherwise each photo gets its own copy of that template.
            if (StringUtils.equals(templateInfo.getGoodsId(), "409")) {
                InPage mInPage = initInPage(picVisKinds.valueAt(0));
                processElementsPhoto(mInPage, photoList);
                results.add(mInPage);
                return results;
            } else {
                for (int i = 0; i < photoList.size(); i++) {
                    InPage mInPage = initInPage(picVisKinds.valueAt(0));
                    processElementsPhoto(mInPage, photoList.get(i));
                    results.add(mInPage);
                }
                return results;
            }
        }

        for (Iterator iterator1 = photoList.iterator(); iterator1.hasNext(); ) {
            UserPhoto userPhoto = (UserPhoto) iterator1.next();
            if(StringUtils.isNotEmpty(userPhoto.getExifInfo().getTAG_ORIENTATION())){
                if(Integer.valueOf(userPhoto.getExifInfo().getTAG_ORIENTATION()) == 6 || Integer.valueOf(userPhoto.getExifInfo().getTAG_ORIENTATION()) == 8){
                    setOrientation(userPhoto, photoKindParams, true);
                } else {
                    setOrientation(userPhoto, photoKindParams, false);
                }
            } else {
                setOrientation(userPhoto, photoKindParams, false);
            }
        }
        SparseArray<InPage> inpageMap = new SparseArray<InPage>();
        for(int i=0; i < photoList.size(); i++){
            if(photoList.get(i).isHorizontal()){
                // Every photo starts on a single-photo page, keyed 21 for horizontal and 11 for
                // vertical. inpageMap keys are photo indices.
                inpageMap.put(i, initInPage(picVisKinds.get(21)));
            } else {
                inpageMap.put(i, initInPage(picVisKinds.get(11)));
            }
        }
        LOG.d("photosMap: inpageMap:" + inpageMap.size());
        // 照片horizontal 相同的选出
        List<Integer> doublePositionSet = new ArrayList<Integer>();
        // Collects non-overlapping candidate pairs of neighbours with the same orientation,
        // starting at index 1, and steps past a pair once it is taken. Example: H H V V H yields
        // only position 2.
        for(int i=1; i < photoList.size()-1; i++){
            if(photoList.get(i).isHorizontal() == photoList.get(i+1).isHorizontal()){
                doublePositionSet.add(i);
                i++;
            }
        }
        Collections.shuffle(doublePositionSet);
        int hasDoublePageSize = doublePositionSet.size();
        // Each merge removes one page, so the number of merges needed is the photo count minus the
        // target page count.
        int needDoublePageSize =  pageSize - minPage;
        if(hasDoublePageSize >= needDoublePageSize){
            for(int i=0; i<needDoublePageSize; i++){
                int doublePosition = doublePositionSet.get(i);
                if(photoList.get(doublePosition).isHorizontal()){
                    // A merged pair uses the 22 or 12 template at its first index, and null at the
                    // second index marks that photo as absorbed into the page before it.
                    inpageMap.put(doublePosition, initInPage(picVisKinds.get(22)));
                    inpageMap.put(doublePosition + 1, null);
                } else {
                    inpageMap.put(doublePosition, initInPage(picVisKinds.get(12)));
                    inpageMap.put(doublePosition + 1, null);
                }
            }
        } else {
            for(int i=0; i<hasDoublePageSize; i++){
                int doublePosition = doublePositionSet.get(i);
                if(photoList.get(doublePosition).isHorizontal()){
                    inpageMap.put(doublePosition, initInPage(picVisKinds.get(22)));
                    inpageMap.put(doublePosition + 1, null);
                } else {
                    inpageMap.put(doublePosition, initInPage(picVisKinds.get(12)));
                    inpageMap.put(doublePosition + 1, null);
                }
            }
            // There are not enough same-orientation pairs, so further merge starts are picked in
            // random order; each such page's layout follows its first photo's orientation.
            List<Integer> randomPositions = new ArrayList<Integer>();
            for(int j=0; j<inpageMap.size(); j++){
                randomPositions.add(j);
            }
            Collections.shuffle(randomPositions);
            // i counts the merges made and k walks the shuffled positions; the loop stops at the
            // needed count or when the positions run out.
            for(int i=0, k=0; i<needDoublePageSize - hasDoublePageSize && k<randomPositions.size(); k++){
                int randomPosition = randomPositions.get(k);
                // A start qualifies only if neither it nor the next index is absorbed, and the
                // index after that is not absorbed either, since that would mean the next photo
                // already heads a pair. SparseArray.get returns null past the last key, so the
                // last index can never start a pair.
                if(inpageMap.get(randomPosition) != null && inpageMap.get(randomPosition + 1) != null
                        && (randomPosition + 2 >= inpageMap.size() || inpageMap.get(randomPosition + 2) != null)){
                    if(photoList.get(randomPosition).isHorizontal()){
                        inpageMap.put(randomPosition, initInPage(picVisKinds.get(22)));
                        inpageMap.put(randomPosition + 1, null);
                    } else {
                        inpageMap.put(randomPosition, initInPage(picVisKinds.get(12)));
                        inpageMap.put(randomPosition + 1, null);
                    }
                    i++;
                }
            }
        }

        int doublePageNumber = 0;
        int singlePageNumber = 0;
        for(int i=0; i<inpageMap.size(); i++){
            // A non-null page followed by null is a two-photo page that takes photos i and i+1,
            // and i then skips the absorbed index; any other non-null entry takes one photo.
            if( i < inpageMap.size() - 1 && inpageMap.get(i) != null && inpageMap.get(i + 1) == null){
                processElementsDoublePhoto(inpageMap.get(i), photoList.get(i), photoList.get(i+1));
                results.add(inpageMap.get(i));
                doublePageNumber++;
                i++;
            } else if(inpageMap.get(i) != null){
                processElementsPhoto(inpageMap.get(i), photoList.get(i));
                results.add(inpageMap.get(i));
                singlePageNumber++;
            }
        }
        return results;
    }

    private static void setOrientation(UserPhoto userPhoto, float photoKindParams, boolean isReversal) {
        // A photo is horizontal when width over height exceeds the template proportion; isReversal
        // inverts that verdict for rotated images.
        if(userPhoto.getWidth()/userPhoto.getHeight() > photoKindParams ){
            if(!isReversal) {
                userPhoto.setIsHorizontal(true);
            } else {
                userPhoto.setIsHorizontal(false);
            }
        } else {
            if(!isReversal) {
                userPhoto.setIsHorizontal(false);
            } else {
                userPhoto.setIsHorizontal(true);
            }
        }
    }

    /**
     * Copies the template's fields into a new page, so filling in photos never alters the shared
     * template held in the lookup array. A null template throws NullPointerException.
     */
    public static InPage initInPage(InPage inPage){
        InPage mInPage = new InPage();
        mInPage.setInpageContent(inPage.getInpageContent());
        mInPage.setPics(inPage.getPics());
        mInPage.setProportion(inPage.getProportion());
        mInPage.setInpageLayout(inPage.getInpageLayout());
        return mInPage;
    }

    /**
     * Every element gets a fresh random id, and every photo element points at the same photo. A
     * JSONException is logged and leaves the page's content unchanged.
     */
    public static void processElementsPhoto(InPage inPage, UserPhoto photo) {
        try {
            JSONArray elements = new JSONArray(inPage.getInpageContent());

            for (int i = 0; i < elements.length(); i++) {
                JSONObject element = elements.getJSONObject(i);

                element.put("id", TelnetiaUtils.randomUUID().toString());

                if (StringUtils.equals(element.getString("elementType"), "photo")) {
                    String imageUri = "imageid://" + photo.getId();
                    element.put("url", imageUri);
                }
            }

            inPage.setInpageContentJSON(elements);
        } catch (JSONException e) {
            LOG.e("failed to processElementsPhoto", e);
        }
    }

    /**
     * Photo elements take the photos in list order; more photo elements than photos throws
     * IndexOutOfBoundsException, which is not caught here.
     */
    public static void processElementsPhoto(InPage inPage, List<UserPhoto> userPhotos) {
        try {
            JSONArray elements = new JSONArray(inPage.getInpageContent());

            int indexPhoto = 0;
            for (int i = 0; i < elements.length(); i++) {
                JSONObject element = elements.getJSONObject(i);

                element.put("id", TelnetiaUtils.randomUUID().toString());

                if (StringUtils.equals(element.getString("elementType"), "photo")) {
                    String imageUri = "imageid://" + userPhotos.get(indexPhoto).getId();
                    element.put("url", imageUri);
                    indexPhoto++;
                }
            }

            inPage.setInpageContentJSON(elements);
        } catch (JSONException e) {
            LOG.e("failed to processElementsPhoto", e);
        }
    }

    /**
     * The first photo element gets photo1, and every later photo element gets photo2.
     */
    public static void processElementsDoublePhoto(InPage inPage, UserPhoto photo1, UserPhoto photo2) {
        try {
            JSONArray elements = new JSONArray(inPage.getInpageContent());
            boolean isFirst = true;
            for (int i = 0; i < elements.length(); i++) {
                JSONObject element = elements.getJSONObject(i);

                element.put("id", TelnetiaUtils.randomUUID().toString());

                if (StringUtils.equals(element.getString("elementType"), "photo")) {
                    String imageUri;
                    if(isFirst){
                        imageUri = "imageid://" + photo1.getId();
                        isFirst = false;
                    } else {
                        imageUri = "imageid://" + photo2.getId();
                    }
                    element.put("url", imageUri);
                }
            }

            inPage.setInpageContentJSON(elements);
        } catch (JSONException e) {
            LOG.e("failed to processElementsDoublePhoto", e);
        }
    }

    /**
     * 随机
     *
     * @param list
     */
    public static <T> void shuffle(List<T> list) {
        // Swaps each index with a random index anywhere in the list; an empty list is left
        // unchanged.
        int size = list.size();
        Random random = new Random();
        for (int i = 0; i < size; i++) {
            int randomPos = random.nextInt(size);
            Collections.swap(list, i, randomPos);
        }
    }

    /**
     * Sets the background of the content_view child and returns the same view for chaining.
     */
    public static <T extends View> T processPage(T parent) {
        parent.findViewById(R.id.content_view).setBackgroundResource(R.drawable.bg_photo_content);
        return parent;
    }
}
