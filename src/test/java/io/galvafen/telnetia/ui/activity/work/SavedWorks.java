package io.galvafen.telnetia.ui.activity.work;

import java.util.concurrent.Callable;

import org.robolectric.Robolectric;

import io.galvafen.library.Config;
import io.galvafen.library.core.event.BusProvider;
import io.galvafen.telnetia.dao.GoodsChildDao;
import io.galvafen.telnetia.dao.GoodsDao;
import io.galvafen.telnetia.dao.TemplateDao;
import io.galvafen.telnetia.dao.WorkDao;
import io.galvafen.telnetia.entity.Goods;
import io.galvafen.telnetia.entity.Skus;
import io.galvafen.telnetia.entity.Work;
import io.galvafen.telnetia.entity.element.Photo;
import io.galvafen.telnetia.bean.SyncStatus;
import io.galvafen.telnetia.event.UploadWorkEvent;
import io.galvafen.telnetia.ui.activity.address.AddressBook;
import io.galvafen.telnetia.ui.service.UploadWorkService;
import io.galvafen.telnetia.util.GoodsUtil;
import io.galvafen.telnetia.util.TelnetiaUtils;
import io.galvafen.telnetia.ui.activity.common.Editing;

/**
 * Saved works for the order tests: made as TemplateUI starts a work (goods, template, its single sku)
 * and saved as TemplateHelper.saveWorkData saves it (WorkDao, then UploadWorkEvent to the upload
 * service, which gets the work id and posts the work to the stand-in backend).
 */
public final class SavedWorks {

    private static boolean serviceStarted;

    private SavedWorks() {
    }

    /** Waits (up to a minute, as the import may take) for the bundled goods AppContext imports at start. */
    public static Goods goods(final String goodsId) {
        for (int i = 0; i < 4 && !imported(goodsId); i++) {
            AddressBook.settle();
        }
        for (int i = 0; i < 4 && !imported(goodsId); i++) {
            try {
                Editing.waitUntil(new Callable<Boolean>() {
                    @Override
                    public Boolean call() {
                        return imported(goodsId);
                    }
                });
            } catch (AssertionError notYet) {
                // the import goes on
            }
        }
        return GoodsUtil.getGoodsById(goodsId, new GoodsDao(), new GoodsChildDao());
    }

    private static boolean imported(String goodsId) {
        return Config.getInt("hardcode_version_code") != 0
                && GoodsUtil.getGoodsById(goodsId, new GoodsDao(), new GoodsChildDao()) != null;
    }

    /** Saves and uploads a work of the goods for the member logged in; returns it as the database holds it. */
    public static Work save(String goodsId, String name) {
        if (!serviceStarted) {
            Robolectric.setupService(UploadWorkService.class);
            serviceStarted = true;
        }
        Goods goods = goods(goodsId);
        final Work work = new Work();
        work.setLocalId(TelnetiaUtils.randomUUID());
        work.setWorkName(name);
        work.setGoodsId(goods.getGoodsId());
        work.setTemplateId(new TemplateDao().getItemsByGoodsId(goodsId).get(0).getTemplateId());
        work.setWorkSkus((Skus) goods.getSkus().get(0));
        work.setCoverImage(new Photo("imageid://" + name));
        work.setContent("{\"pages\":[]}");
        final WorkDao workDao = new WorkDao();
        workDao.saveOrUpdate(work);
        BusProvider.getInstance().post(new UploadWorkEvent(work));
        Editing.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return workDao.getWorkByLocalId(work.getLocalId()).getWorkStatus() == SyncStatus.OK;
            }
        });
        return workDao.getWorkByLocalId(work.getLocalId());
    }
}
