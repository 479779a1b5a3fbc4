/*
 * Creates and migrates the local SQLite database behind the content provider; the file name comes
 * from the authority string resource and the schema version from an integer resource. On a fresh
 * install onCreate builds every table through createDefault, then seeds categories and catalog
 * items from array resources found by name. On an upgrade onUpgrade runs a chain of steps in
 * ascending order, each guarded only by the old version, so a database several versions behind
 * passes through every later step. Each step wraps its statements in its own transaction and
 * records the version it reached.
 */
package ru.drarelor.merchant.providers;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import ru.drarelor.merchant.R;
import ru.drarelor.merchant.common.logger.Logger;
import ru.drarelor.merchant.providers.tables.CatalogTable;
import ru.drarelor.merchant.providers.tables.CategoriesTable;
import ru.drarelor.merchant.providers.tables.CellLocationTable;
import ru.drarelor.merchant.providers.tables.EmergencyPaymentsTable;
import ru.drarelor.merchant.providers.tables.FiscalDataTable;
import ru.drarelor.merchant.providers.tables.LastLocation;
import ru.drarelor.merchant.providers.tables.PaymentsTable;
import ru.drarelor.merchant.providers.tables.ReceiptItemsTable;
import ru.drarelor.merchant.utils.ga.Analytics;
import ru.drarelor.merchant.view.components.notify.Notify;

public class DbOpenHelper extends SQLiteOpenHelper {

    protected Context context;

    public DbOpenHelper(Context context) {
        // Raising R.integer.database_version is what makes the framework call onUpgrade on
        // existing installs.
        super(context, context.getString(R.string.desc_authority), null,
                context.getResources().getInteger(R.integer.database_version));

        this.context = context;
    }

    /**
     * Builds the whole current schema in one pass for fresh installs, so a table added by a
     * migration step must also appear here for new and upgraded databases to match.
     */
    protected void createDefault(SQLiteDatabase db) {
        db.execSQL(CellLocationTable.scheme);
        db.execSQL(LastLocation.scheme);
        db.execSQL(CatalogTable.scheme);
        db.execSQL(CategoriesTable.scheme);
        db.execSQL(EmergencyPaymentsTable.scheme);
        db.execSQL(PaymentsTable.scheme);
        db.execSQL(FiscalDataTable.scheme);
        db.execSQL(ReceiptItemsTable.scheme);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        createDefault(db);

        //init categories db
        int id = context.getResources().getIdentifier("categories", "array", context.getPackageName());
        if(id > 0) {
            String[] array = context.getResources().getStringArray(id);
            for(int i = 0; i < array.length; i++)
                db.execSQL(CategoriesTable.getInsertQuery(i + 1, array[i]));
        }

        //init catalog db
        int i = 1;
        // The do-while checks id only after looking up catalog_category_i, and the loop stops at
        // the first missing index: with catalog_category_1, _2 and _4 present, only categories 1
        // and 2 are seeded.
        do {
            id = context.getResources().getIdentifier("catalog_category_" + i, "array", context.getPackageName());
            int idPrice = context.getResources().getIdentifier("price_category_" + i, "array", context.getPackageName());
            if(id > 0) {
                int[] prices = null;
                if(idPrice > 0)
                    prices = context.getResources().getIntArray(idPrice);

                String[] array = context.getResources().getStringArray(id);

                for(int j = 0; j < array.length; j++) {
                    // Prices pair with items by position and missing ones become 0; with three
                    // items and a two-entry price array, the third item is inserted at price 0.
                    double price = prices != null && prices.length > j ? prices[j] : 0;
                    db.execSQL(CatalogTable.getInsertQuery(i, array[j], price));
                }
            }
            i++;
        } while(id > 0);
    }

    /**
     * Rebuilds the location tables for databases older than version 6; drop failures are only
     * logged so the create statements still run.
     */
    protected void updateDefault(SQLiteDatabase db, int oldVersion, int newVersion) {

        if(oldVersion < 6) {
            try {
                                         db.execSQL("DROP TABLE IF EXISTS wifi_location;");
                                         db.execSQL("DROP TABLE IF EXISTS cell_location;");

            }catch(Exception e) {
                Logger.log(e);
            }

            try {
                db.execSQL(LastLocation.drop);
            }catch(Exception e) {
                Logger.log("last_location " + e.getMessage());
            }

            // These creates sit outside the try blocks, so a failure here propagates to under5,
            // whose transaction then ends without being marked successful.
            db.execSQL(CellLocationTable.scheme);

            db.execSQL(LastLocation.scheme);

        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        // For oldVersion 4 every step from under5 through under12 runs; for oldVersion 9 only
        // under10, under11 and under12 run.
        try {
            Logger.log("onUpgrade DB from " + oldVersion + " to " + newVersion);

            if(oldVersion < 5) {
                under5(db, oldVersion, 5);
            }

            // Uses <= so a database already at version 5 still gets the emergencyPayments table,
            // which under5 does not create.
            if(oldVersion <= 5) {
                underAndEquals5(db, 6);
            }

            if(oldVersion < 8) {
                under8(db, 8);
            }

            if(oldVersion < 9) {
                under9(db, 9);
            }

            if (oldVersion < 10) {
                under10(db, 10);
            }

            if (oldVersion < 11) {
                under11(db, 11);
            }

            if (oldVersion < 12) {
                under12(db, newVersion);
            }
        }catch(Exception e) {
            Analytics.getInstance(context).send("ERROR", "ERROR", Logger.print(e));
            Notify.show(context, "Не удается обновить версию БД с " + oldVersion + " на " + newVersion);
        }
    }

    private void under12(SQLiteDatabase db, int newVersion) {
        db.beginTransaction();
        try {
            //add table receiptItems (copy receiptItem)
            db.execSQL(ReceiptItemsTable.scheme);

            // SELECT * copies by column position, so the receiptItems scheme needs the same
            // columns in the same order as the table built from ReceiptItemsTable.schemeOld in
            // under9.
            db.execSQL("INSERT INTO receiptItems SELECT * FROM receiptItem");
            db.execSQL("DROP TABLE IF EXISTS receiptItem");
            db.setVersion(newVersion);

            db.setTransactionSuccessful();
        }catch(Exception e) {
            Logger.log("Error update db: " + e.getMessage());
            // endTransaction in finally runs before the rethrow leaves, rolling back the copy and
            // drop because setTransactionSuccessful was not reached.
            throw e;
        }
        finally {
            db.endTransaction();
        }
    }

    private void under11(SQLiteDatabase db, int newVersion) {
        db.beginTransaction();
        try {
            //add field reason in table emergencyPayments
            db.execSQL("ALTER TABLE emergencyPayments ADD COLUMN reason TEXT");

            //migrate data
            db.execSQL("UPDATE emergencyPayments SET reason=desc");

            db.setVersion(newVersion);

            db.setTransactionSuccessful();
        }catch(Exception e) {
            Logger.log("Error update db: " + e.getMessage());
        }
        finally {
            db.endTransaction();
        }
    }

    private void under10(SQLiteDatabase db, int newVersion) {
        db.beginTransaction();
        try {
            //add field payment_id in table emergencyPayments
            db.execSQL("ALTER TABLE emergencyPayments ADD COLUMN payment_id INTEGER;");

            //add field deposit in table emergencyPayments
            db.execSQL("ALTER TABLE emergencyPayments ADD COLUMN deposit REAL NOT NULL DEFAULT 0");

            db.setVersion(newVersion);

            db.setTransactionSuccessful();
        }
        catch(Exception e) {
            Logger.log("Error update db: " + e.getMessage());
        }
        finally {
            db.endTransaction();
        }
    }

    private void under9(SQLiteDatabase db, int newVersion) {
        db.beginTransaction();
        try {
            //add table fiscalData
            db.execSQL(FiscalDataTable.scheme);

            //add table receiptItem
            db.execSQL(ReceiptItemsTable.schemeOld);
                                         
                                         db.setVersion(newVersion);
                                         
                                         db.setTransactionSuccessful();
        }catch(Exception e) {
            Logger.log("Error update db: " + e.getMessage());
        }
        finally {
            db.endTransaction();
        }
    }

    private void under8(SQLiteDatabase db, int newVersion) {
        db.beginTransaction();
        try {
            //add payments table
            db.execSQL(PaymentsTable.scheme);
            
            db.setVersion(newVersion);
            
            db.setTransactionSuccessful();
        }catch(Exception e) {
            Logger.log("Error update db: " + e.getMessage());
        }
        finally {
            db.endTransaction();
        }
    }

    private void underAndEquals5(SQLiteDatabase db, int newVersion) {
                                         db.beginTransaction();
                                         try {
                                                     // Creates emergencyPayments in its old layout;
                                                     // under10 and under11 then add payment_id, deposit
                                                     // and reason.
                                                     db.execSQL(EmergencyPaymentsTable.oldScheme);
                                                     db.setVersion(newVersion);
                                                     db.setTransactionSuccessful();
                                         }catch(Exception e) {
                                                     Logger.log("Error update db: " + e.getMessage());
                                         }
                                         finally {
                                                     db.endTransaction();
                                         }
    }

    private void under5(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.beginTransaction();
        try {

            // Every database entering this step is older than 6, so the location tables are always
            // rebuilt here.
            updateDefault(db, oldVersion, newVersion);

            //update catalog table
            db.execSQL(CatalogTable.schemeUpdate);

            db.execSQL(CatalogTable.schemeUpdate2);

            //add table categories
            db.execSQL(CategoriesTable.scheme);

            db.setVersion(newVersion);

            db.setTransactionSuccessful();
        }catch(Exception e) {
            Logger.log("Error update db: " + e.getMessage());
        }
        finally {
            db.endTransaction();
        }
    }
}
