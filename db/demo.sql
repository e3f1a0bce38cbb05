-- The demo database that DBQuery's defaults name.
CREATE DATABASE IF NOT EXISTS NoteTakerDemo;
USE NoteTakerDemo;
DROP TABLE IF EXISTS animals;
CREATE TABLE animals (name VARCHAR(40), legs INT, sound VARCHAR(40));
INSERT INTO animals VALUES ('cat', 4, 'meow'), ('dog', 4, 'woof'), ('duck', 2, 'quack'),
    ('snake', 0, 'hiss'), ('horse', 4, 'neigh');
CREATE USER IF NOT EXISTS 'demouser'@'127.0.0.1' IDENTIFIED BY 'DB_PASSWORD';
GRANT SELECT ON NoteTakerDemo.* TO 'demouser'@'127.0.0.1';
