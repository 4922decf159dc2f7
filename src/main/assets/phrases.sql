-- Phrases database (FEL_Phrases.db): phrase categories per language and a few phrases.
CREATE TABLE Category (GroupID INTEGER NOT NULL, LevelID INTEGER NOT NULL, LanguageID INTEGER NOT NULL, DefaultSelected INTEGER NOT NULL DEFAULT 0, Name TEXT, PRIMARY KEY (GroupID, LevelID, LanguageID));
CREATE TABLE Phrases (PhraseID INTEGER PRIMARY KEY, LanguageID INTEGER NOT NULL, GroupID INTEGER NOT NULL, LevelID INTEGER NOT NULL, Phrase TEXT NOT NULL, Translation TEXT NOT NULL);
INSERT INTO Category VALUES (1, 1, 1, 1, 'Meeting people');
INSERT INTO Category VALUES (2, 1, 1, 0, 'Travel');
INSERT INTO Phrases VALUES (1, 1, 1, 1, 'はじめまして', 'Nice to meet you');
INSERT INTO Phrases VALUES (2, 1, 2, 1, 'えきはどこですか', 'Where is the station?');
