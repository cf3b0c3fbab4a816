-- The saved account: at most one row (DBUtils.saveUserInfo replaces it).
CREATE TABLE user_info (
    _id INTEGER PRIMARY KEY AUTOINCREMENT,
    username TEXT NOT NULL,
    pwd TEXT);

-- Cart lines: one row per account and goods, count is the quantity.
CREATE TABLE cart (
    _id INTEGER PRIMARY KEY AUTOINCREMENT,
    username TEXT NOT NULL,
    goods_id TEXT NOT NULL,
    name TEXT,
    img TEXT,
    price REAL NOT NULL DEFAULT 0,
    saleprice TEXT,
    count INTEGER NOT NULL DEFAULT 1,
    UNIQUE (username, goods_id));
