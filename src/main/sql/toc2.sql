-- The tables of contents that the app copies from its assets (toc2.db) on first use.
CREATE TABLE Toc (Id INTEGER PRIMARY KEY, ParentId INTEGER, LevelNum INTEGER, SourceId INTEGER,
  Title TEXT, SampleTitle TEXT, HadithCount INTEGER, ChildCount INTEGER);
