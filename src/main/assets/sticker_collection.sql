-- Sticker sets for the sticker picker (run by DbHelper.executeScript).
-- A statement ends at a line ending with a semicolon; comment lines must not end with one.
-- title_id holds the id of the set's title string (R.string.sticker_set_*, pinned in res/values/public.xml)
-- The decor set is bundled in assets/sticker/decor/1000, the party set is downloaded.

CREATE TABLE sticker_collection_group (
    _id INTEGER PRIMARY KEY AUTOINCREMENT,
    g_name TEXT NOT NULL UNIQUE,
    title_id INTEGER NOT NULL DEFAULT 0,
    is_loaded BOOLEAN NOT NULL DEFAULT 0,
    is_paid BOOLEAN NOT NULL DEFAULT 0,
    _order INTEGER NOT NULL DEFAULT 0
);

CREATE TABLE sticker_collection (
    _id INTEGER PRIMARY KEY AUTOINCREMENT,
    name TEXT NOT NULL,
    group_id INTEGER NOT NULL REFERENCES sticker_collection_group(_id)
);

INSERT INTO sticker_collection_group (_id, g_name, title_id, is_loaded, is_paid, _order) VALUES (1, 'decor', 2131558400, 1, 0, 1);
INSERT INTO sticker_collection_group (_id, g_name, title_id, is_loaded, is_paid, _order) VALUES (2, 'party', 2131558401, 0, 0, 2);

INSERT INTO sticker_collection (name, group_id) VALUES ('star', 1);
INSERT INTO sticker_collection (name, group_id) VALUES ('heart', 1);
INSERT INTO sticker_collection (name, group_id) VALUES ('flower', 1);
INSERT INTO sticker_collection (name, group_id) VALUES ('balloon', 2);
INSERT INTO sticker_collection (name, group_id) VALUES ('hat', 2);
INSERT INTO sticker_collection (name, group_id) VALUES ('cake', 2);
