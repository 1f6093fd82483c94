/*
 * Keeps favourites and sent view-count ids in two SQLite files, each holding one table whose
 * columns are all TEXT and start with the wallpaper id column. open builds a CREATE TABLE IF NOT
 * EXISTS statement from the column list each caller passes, so the first call on a fresh install
 * creates both the file and the table. The tables have no unique key. One row per favourite id is
 * kept only because addFavorite deletes before it inserts. That deletion also moves a re-added id
 * to the end of the rowid order that getFavorites reads.
 */
package com.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.config.AppConfig;
import app.data.WallpaperItem;

import java.util.ArrayList;

/**
 * The local store: the favourites (wallpapers.sqlite, table favoritewallpaper, oldest first) and
 * the ids whose view count was already sent (counthistory.sqlite). Each call opens the database
 * and closes it again; a failure answers false (or null for the list).
 */
public class AppUtil {

    /** The favourite's columns after wallpaper_id and type, in addFavorite's order. */
    private static final String[] FAVORITE_COLUMNS = {
            AppConfig.titleKey, AppConfig.thumbnailKey, AppConfig.largeThumbnailUrlKey, AppConfig.imageUrl,
            AppConfig.categoryIdKey, AppConfig.imageWidthColumn, AppConfig.imageHeightColumn, AppConfig.colorIdKey,
            AppConfig.smallThumbnailUrlKey, AppConfig.mediumThumbnailUrlKey};

    /**
     * A table that already exists is left as it is, even if its columns differ from the list
     * passed in, because IF NOT EXISTS skips the statement.
     */
    private static SQLiteDatabase open(Context context, String file, String table, String[] columns) {
        SQLiteDatabase db = context.openOrCreateDatabase(file, Context.MODE_PRIVATE, null);
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS " + table + " ("
                + AppConfig.wallpaperIdColumn + " TEXT");
        for (String column : columns) {
            sql.append(", ").append(column).append(" TEXT");
        }
        db.execSQL(sql.append(")").toString());
        return db;
    }

    /**
     * The columns are wallpaperTypeKey followed by the ten FAVORITE_COLUMNS entries. Together with
     * the id column that open adds first, the table has twelve columns.
     */
    private static SQLiteDatabase favorites(Context context) {
        String[] columns = new String[FAVORITE_COLUMNS.length + 1];
        columns[0] = AppConfig.wallpaperTypeKey;
        System.arraycopy(FAVORITE_COLUMNS, 0, columns, 1, FAVORITE_COLUMNS.length);
        return open(context, AppConfig.wallpapersDbFile, AppConfig.favoriteWallpaperTable, columns);
    }

    private static SQLiteDatabase countHistory(Context context) {
        // An empty column list gives a table with only the id column.
        return open(context, AppConfig.countHistoryDbFile, AppConfig.countHistoryTable, new String[0]);
    }

    /**
     * Answers true when at least one row has the id. The cursor is closed by try-with-resources.
     */
    private static boolean contains(SQLiteDatabase db, String table, String id) {
        try (Cursor cursor = db.query(table, new String[]{AppConfig.wallpaperIdColumn},
                AppConfig.wallpaperIdColumn + "=?", new String[]{id}, null, null, null)) {
            return cursor.moveToFirst();
        }
    }

    /** The index on wallpaper_id that the splash makes sure of. */
    public static boolean ensureFavoriteIndex(Context context) {
        // Lookups and deletes by id can use this index. IF NOT EXISTS makes repeated calls do
        // nothing.
        try (SQLiteDatabase db = favorites(context)) {
            db.execSQL("CREATE INDEX IF NOT EXISTS " + AppConfig.favoriteWallpaperTable + "_index ON "
                    + AppConfig.favoriteWallpaperTable + " (" + AppConfig.wallpaperIdColumn + ")");
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Stores a favourite as the newest one (a solid colour has its colour as id and empty
     * fields).
     */
    public static boolean addFavorite(Context context, String type, String id, String title, String thumbnailUrl,
                                      String largeThumbnailUrl, String imageUrl, String categoryId, String width,
                                      String height, String colorId, String smallUrl, String mediumThumbnailUrl) {
        // values must stay in FAVORITE_COLUMNS order, because the loop pairs them by index. A new
        // column needs an entry in both places.
        String[] values = {title, thumbnailUrl, largeThumbnailUrl, imageUrl, categoryId, width, height, colorId,
                smallUrl, mediumThumbnailUrl};
        ContentValues row = new ContentValues();
        row.put(AppConfig.wallpaperIdColumn, id);
        row.put(AppConfig.wallpaperTypeKey, type);
        for (int i = 0; i < values.length; i++) {
            row.put(FAVORITE_COLUMNS[i], values[i]);
        }
        try (SQLiteDatabase db = favorites(context)) {
            // Deleting first leaves at most one row per id, and the inserted row gets a rowid
            // after all the others. A re-added favourite therefore moves to the end of the list.
            db.delete(AppConfig.favoriteWallpaperTable, AppConfig.wallpaperIdColumn + "=?", new String[]{id});
            // insert signals failure by returning -1 rather than throwing, hence the check.
            return db.insert(AppConfig.favoriteWallpaperTable, null, row) != -1;
        } catch (Exception e) {
            return false;
        }
    }

    public static boolean removeFavorite(Context context, String id) {
        try (SQLiteDatabase db = favorites(context)) {
            // Deleting an id that is not there is not an error, so the method still answers true.
            db.delete(AppConfig.favoriteWallpaperTable, AppConfig.wallpaperIdColumn + "=?", new String[]{id});
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public static boolean isFavorite(Context context, String id) {
        try (SQLiteDatabase db = favorites(context)) {
            return contains(db, AppConfig.favoriteWallpaperTable, id);
        } catch (Exception e) {
            return false;
        }
    }

    /** The favourites, oldest first, or null when the database can't be read. */
    public static ArrayList<WallpaperItem> getFavorites(Context context) {
        try (SQLiteDatabase db = favorites(context);
             Cursor cursor = db.query(AppConfig.favoriteWallpaperTable, null, null, null, null, null, "rowid")) {
            // An empty table gives an empty list. null comes only from an exception.
            ArrayList<WallpaperItem> list = new ArrayList<WallpaperItem>();
            while (cursor.moveToNext()) {
                WallpaperItem item = new WallpaperItem();
                item.setId(text(cursor, AppConfig.wallpaperIdColumn));
                item.setTitle(text(cursor, AppConfig.titleKey));
                item.setThumbnailUrl(text(cursor, AppConfig.thumbnailKey));
                item.setLargeThumbnailUrl(text(cursor, AppConfig.largeThumbnailUrlKey));
                item.setImageUrl(text(cursor, AppConfig.imageUrl));
                item.setCategoryId(text(cursor, AppConfig.categoryIdKey));
                item.setWidth(text(cursor, AppConfig.imageWidthColumn));
                item.setHeight(text(cursor, AppConfig.imageHeightColumn));
                item.setColorId(text(cursor, AppConfig.colorIdKey));
                item.setSmallUrl(text(cursor, AppConfig.smallThumbnailUrlKey));
                item.setMediumThumbnailUrl(text(cursor, AppConfig.mediumThumbnailUrlKey));
                list.add(item);
            }
            return list;
        } catch (Exception e) {
            return null;
        }
    }

    private static String text(Cursor cursor, String column) {
        // getColumnIndexOrThrow throws for a missing column, and getFavorites' catch turns that
        // into a null list.
        return cursor.getString(cursor.getColumnIndexOrThrow(column));
    }

    /** Whether the view count of this id was already sent. */
    public static boolean hasCountRecord(Context context, String id) {
        try (SQLiteDatabase db = countHistory(context)) {
            return contains(db, AppConfig.countHistoryTable, id);
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Nothing is checked before inserting. Repeated calls add repeated rows, which hasCountRecord
     * still reads as a single true.
     */
    public static void saveCountRecord(Context context, String id) {
        ContentValues row = new ContentValues();
        row.put(AppConfig.wallpaperIdColumn, id);
        try (SQLiteDatabase db = countHistory(context)) {
            // Failures are swallowed, so a failed insert leaves hasCountRecord answering false for
            // that id.
            db.insert(AppConfig.countHistoryTable, null, row);
        } catch (Exception e) {
        }
    }
}
