-- Languages database (Languages.db). LanguageDescriptors: DescriptorID 1 = localized name, with
-- AppID 2 (words) / 3 (phrases) / 4 (courses); ParamID1/ParamID2 point at the name's resources.
-- UserLanguages holds the user's choices, written at start-up.
CREATE TABLE Languages (LanguageID INTEGER PRIMARY KEY, Code TEXT NOT NULL, Name TEXT NOT NULL);
CREATE TABLE LanguageDescriptors (LanguageID INTEGER NOT NULL, AppID INTEGER NOT NULL, DescriptorID INTEGER NOT NULL, ParamID1 INTEGER NOT NULL DEFAULT 0, ParamID2 INTEGER NOT NULL DEFAULT 0, PRIMARY KEY (LanguageID, AppID, DescriptorID));
CREATE TABLE UserLanguages (LanguageID INTEGER PRIMARY KEY, Selected INTEGER NOT NULL DEFAULT 0, WordsParam1 INTEGER NOT NULL DEFAULT 0, WordsParam2 INTEGER NOT NULL DEFAULT 0, PhrasesParam1 INTEGER NOT NULL DEFAULT 0, PhrasesParam2 INTEGER NOT NULL DEFAULT 0);
INSERT INTO Languages VALUES (1, 'ja', 'Japanese');
INSERT INTO Languages VALUES (2, 'en', 'English');
INSERT INTO LanguageDescriptors VALUES (1, 2, 1, 11, 12);
INSERT INTO LanguageDescriptors VALUES (1, 3, 1, 13, 14);
INSERT INTO LanguageDescriptors VALUES (1, 4, 1, 15, 16);
INSERT INTO LanguageDescriptors VALUES (2, 2, 1, 21, 22);
INSERT INTO LanguageDescriptors VALUES (2, 3, 1, 23, 24);
