package com.fenvaza.mallcomm.Helpers;

import android.content.Intent;
import android.os.Bundle;

import com.fenvaza.mallcomm.menu.ActionType;
import com.fenvaza.mallcomm.menu.TitleText;
import com.fenvaza.mallcomm.fragments.MallcommFragment;

/**
 * Navigation description class.
 */
public class NavigationTarget {
    private static String EXTRA_TAB_POSITION = "target.tabPosition";
    private int position;
    private String title;
    private TitleText page;

    private boolean uploaded = false;

    /**
     * Создать цель перехода на текущую вкладку
     */
    public NavigationTarget() {
        // Falls back to tab 0 when no NavigationManager exists yet, so a target always has a
        // position.
        NavigationManager manager = NavigationManager.getInstance();
        if (manager != null) {
            position = manager.getCurrentPosition();
        } else {
            position = 0;
        }
    }

    /**
     * Сконструировать объект из intenta.
     *
     * @param data intent, из которого необходимо взять информацию о цели страницы
     */
    public static NavigationTarget fromIntent(Intent data) {
        // Returns null for a null intent or one without a tab position extra; callers must handle
        // null.
        return data != null ? fromBundle(data.getExtras()) : null;
    }

    /**
     * Создает цель из intent'ного бандла, если есть такие данные в нем.
     */
    private static NavigationTarget fromBundle(Bundle bundle) {
        // Any failure reading the bundle is swallowed and reported as "no target" (null).
        try {
            if (bundle == null || !bundle.containsKey(EXTRA_TAB_POSITION)) return null;

            return new NavigationTarget(bundle.getInt(EXTRA_TAB_POSITION));
        } catch (Exception ignored) {
        }
        return null;
    }

    /**
     * Создать цель переходя на вкладку
     */
    public NavigationTarget(int position) {
        this.position = position;
    }

    /**
     * Создать цель переходя на вкладку
     */
    public NavigationTarget(ActionType type) {
        NavigationManager manager = NavigationManager.getInstance();
        if (manager != null) {
            position = manager.getPositionForType(type);
        } else {
            position = 0;
        }
    }

    /**
     * Получить заголовок страницы
     *
     * @return является собственно заголовком
     */
    public String getTitle() {
        return title;
    }

    /**
     * Получить страницу
     *
     * @return ссылка на страницу
     */
    public TitleText getPage() {
        return page;
    }

    /**
     * Получить позицию вкладки
     *
     * @return номер таба
     */
    public int getPosition() {
        return position;
    }

    /**
     * Получить признак, ялвяется ли домашней вкладка, на которую перешли
     *
     * @return true, если является
     */
    public boolean isHomeTab() {
        // With no NavigationManager this reports true, so callers treat the target as the home tab.
        NavigationManager manager = NavigationManager.getInstance();
        return manager != null ? manager.getTabType(position).isHomeScreen() : true;
    }

    /**
     * The centre's logo stands for the title on a tab's own page that has no title of its own.
     */
    public boolean isLogoTitleEnabled() {
        return page != null && !page.hasTitle();
    }

    /**
     * Получить признак загрузки
     *
     * @return true, если загружено
     */
    public boolean isUploaded() {
        return uploaded;
    }

    /**
     * Удалить таб и вернутся назад
     */
    public void removeAndGoBack() {
        NavigationManager mngr = NavigationManager.getInstance();
        if (null == mngr) return;

        // Only acts when this target's tab is the current one; otherwise nothing changes.
        if (mngr.popTabIfCurrent(position)) {
            // The previous history entry may be this same tab again, so the one before it is used
            // in that case.
            int prevpos = mngr.getHistoryPosition(-1);
            if (prevpos == position)
                prevpos = mngr.getHistoryPosition(-2);

            mngr.getStateForTab(prevpos);
        }
    }

    /**
     * Установить заголового
     *
     * @param title заголовок для категории
     */
    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Установить признак загрузки
     *
     * @param uploaded признак загрузки
     */
    public void setUploaded(boolean uploaded) {
        this.uploaded = uploaded;
    }

    /**
     * Установить страницу
     *
     * @param page страница для цели
     */
    public void setPage(TitleText page) {
        this.page = page;
    }

    /**
     * Загрузить фрагмент с ссылкой на этот объект
     *
     * @param fragment фрагмент для отображения
     */
    public void showFragment(MallcommFragment fragment) {
        NavigationManager manager = NavigationManager.getInstance();

        // The fragment gets this target before being placed, so it can read title, page and
        // position once shown.
        fragment.setCategoryInfo(this);
        if (manager != null) {
            manager.replaceFragment(position, fragment);
        } else {
            // Without a NavigationManager the fragment is not shown at all; only a warning is
            // logged.
            Logger.logWarning("Target", "Try to upload fragment, when NavigationManager is null.");
        }
    }

    /**
     * Положить номер таба в бандл intenta
     *
     * @param data intent, в который необходимо записать номер таба
     */
    public void putPositionExtra(Intent data) {
        // Pairs with fromIntent, which reads the same extra key back.
        data.putExtra(NavigationTarget.EXTRA_TAB_POSITION, position);
    }
}
