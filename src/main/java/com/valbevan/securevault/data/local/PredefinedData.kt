/*
 * Builds the fixed rows that a fresh database is seeded with: ten field types, seven field masters
 * and fourteen categories, as a new list on every call. The field masters point at field types by
 * numeric id, so getFieldTypes must keep its order for those ids to land on the intended types.
 * The same names, ids and display orders are written by hand in the version 3 migration, so both
 * places must change together.
 */
package com.valbevan.securevault.data.local

import com.valbevan.securevault.data.local.entity.Category
import com.valbevan.securevault.data.local.entity.FieldMaster
import com.valbevan.securevault.data.local.entity.FieldType

object PredefinedData {
    /**
     * The position in this list is the id: Text is 1, URL is 2, and so on up to Card at 10.
     */
    fun getFieldTypes(): List<FieldType> {
        return mutableListOf<FieldType>().apply {
            add(FieldType(name = "Text"))
            add(FieldType(name = "URL"))
            // TextPassword is third, id 3, which the Password master uses; NumericPassword, id 4,
            // backs Pin.
            add(FieldType(name = "TextPassword"))
            add(FieldType(name = "NumericPassword"))
            add(FieldType(name = "Email"))
            add(FieldType(name = "Phone"))
            add(FieldType(name = "Number"))
            add(FieldType(name = "Date"))
            add(FieldType(name = "TextMultiline"))
            add(FieldType(name = "Card"))
        }
    }

    // Field type ids follow the insertion order of getFieldTypes(), starting at 1
    fun getFieldMasters(): List<FieldMaster> {
        // Every master is flagged predefined; for example Notes takes id 9, the ninth entry,
        // TextMultiline.
        return mutableListOf<FieldMaster>().apply {
            add(
                FieldMaster(
                    isPredefined = true,
                    title = "Username",
                    fieldTypeId = 1
                )
            )
            add(
                FieldMaster(
                    isPredefined = true,
                    title = "Password",
                    fieldTypeId = 3
                )
            )
            add(
                FieldMaster(
                    isPredefined = true,
                    title = "Pin",
                    fieldTypeId = 4
                )
            )
            add(
                FieldMaster(
                    isPredefined = true,
                    title = "Notes",
                    fieldTypeId = 9
                )
            )
            add(
                FieldMaster(
                    isPredefined = true,
                    title = "Email",
                    fieldTypeId = 5
                )
            )
            add(
                FieldMaster(
                    isPredefined = true,
                    title = "Web URL",
                    fieldTypeId = 2
                )
            )
            add(
                FieldMaster(
                    isPredefined = true,
                    title = "Mobile No",
                    fieldTypeId = 6
                )
            )
        }
    }


    /**
     * List order is not display order: each of the fourteen entries carries a distinct
     * displayOrder from 1 to 14, e.g. Mail is listed third but shown first.
     */
    fun getCategories(): List<Category> {
        return mutableListOf<Category>().apply {
            add(Category(name = "Banking", isPredefined = true, displayOrder = 3))
            add(Category(name = "Social Media", isPredefined = true, displayOrder = 2))
            add(Category(name = "Mail", isPredefined = true, displayOrder = 1))
            add(Category(name = "Travel", isPredefined = true, displayOrder = 5))
            add(Category(name = "Shopping", isPredefined = true, displayOrder = 6))
            add(Category(name = "Education", isPredefined = true, displayOrder = 9))
            add(Category(name = "Business", isPredefined = true, displayOrder = 7))
            add(Category(name = "Storage", isPredefined = true, displayOrder = 10))
            add(Category(name = "Services", isPredefined = true, displayOrder = 8))
            // "Blogs & Notes" with order 13 matches the row that the migration renames from "Note"
            // and orders 13.
            add(Category(name = "Blogs & Notes", isPredefined = true, displayOrder = 13))
            add(Category(name = "Others", isPredefined = true, displayOrder = 14))
            add(Category(name = "Personal ID", isPredefined = true, displayOrder = 4))
            add(Category(name = "Health Care", isPredefined = true, displayOrder = 11))
            add(Category(name = "Entertainment", isPredefined = true, displayOrder = 12))
        }
    }
}
