-- Words database (FEL_Words.db): word categories per language and a few words.
CREATE TABLE Category (GroupID INTEGER NOT NULL, LevelID INTEGER NOT NULL, LanguageID INTEGER NOT NULL, DefaultSelected INTEGER NOT NULL DEFAULT 0, Name TEXT, PRIMARY KEY (GroupID, LevelID, LanguageID));
CREATE TABLE Words (WordID INTEGER PRIMARY KEY, LanguageID INTEGER NOT NULL, GroupID INTEGER NOT NULL, LevelID INTEGER NOT NULL, Word TEXT NOT NULL, Translation TEXT NOT NULL);
INSERT INTO Category VALUES (1, 1, 1, 1, 'Greetings');
INSERT INTO Category VALUES (1, 2, 1, 0, 'Greetings 2');
INSERT INTO Category VALUES (2, 1, 1, 0, 'Food');
INSERT INTO Words VALUES (1, 1, 1, 1, 'こんにちは', 'Hello');
INSERT INTO Words VALUES (2, 1, 1, 1, 'ありがとう', 'Thank you');
INSERT INTO Words VALUES (3, 1, 2, 1, 'みず', 'Water');
